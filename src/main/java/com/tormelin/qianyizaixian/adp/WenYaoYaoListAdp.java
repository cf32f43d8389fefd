/*
 * Binds MainBean medicines to wenyao_yao_list_item rows with picture, title and content. Each
 * row's tap starts ArticleYaoAty with the bean's atcid. Inflated rows are reused through a
 * ViewHolder tag, and all three views are set again on every bind.
 */
package com.tormelin.qianyizaixian.adp;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.aty.ArticleYaoAty;
import com.tormelin.qianyizaixian.bean.MainBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Medicines of one department: picture, name and use (content); a tap opens the medicine.
 */
public class WenYaoYaoListAdp extends BaseAdapter {
	/**
	 * Held by reference. Both the bind and the tap read it, and the tap reads the bean at that
	 * moment.
	 */
	private ArrayList<MainBean> mainList;
	private Context context;

	public WenYaoYaoListAdp(ArrayList<MainBean> mainList, Context context) {
		this.mainList = mainList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mainList.size();
	}

	@Override
	public MainBean getItem(int position) {
		return mainList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wenyao_yao_list_item, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.yao_list_img);
			holder.title = (TextView) convertView.findViewById(R.id.yao_list_title);
			holder.content = (TextView) convertView.findViewById(R.id.yao_list_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String url = mainList.get(position).getImg();
		// A missing picture falls back to the log drawable, which also replaces a recycled row's
		// earlier picture.
		if (url != null && !url.equals("")) {
			Picasso.with(context).load(url).into(holder.img);
		} else {
			holder.img.setImageResource(R.drawable.log);
		}
		holder.title.setText(mainList.get(position).getTitle());
		holder.content.setText(mainList.get(position).getContent());
		// Set again on every bind so the listener uses this row's position, not the one a recycled
		// view had before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ArticleYaoAty.class);
				// Sends the same "id" extra as the medicine grid, so both lists open the same
				// detail screen for a medicine.
				intent.putExtra("id", mainList.get(position).getAtcid());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches the picture and two text views, found once per inflated row.
	 */
	private class ViewHolder {
		ImageView img;
		TextView title;
		TextView content;
	}
}
