/*
 * Binds MainBean medicines to wy_grd_item cells with a picture and title. Each cell's height comes
 * from the screen width, read through the held Activity. A tap starts ArticleYaoAty with the
 * bean's atcid as the "id" extra. Rows are reused through a ViewHolder tag.
 */
package com.tormelin.qianyizaixian.adp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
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
 * Medicine grid of WenYaoAty (the medicines of the chosen category); a tap opens the medicine.
 */
public class WYGrdAdp extends BaseAdapter {
	private ArrayList<MainBean> list;
	private Context context;
	private Activity activity;

	public WYGrdAdp(ArrayList<MainBean> list, Context context, Activity activity) {
		this.list = list;
		this.context = context;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MainBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wy_grd_item, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.wy_grd_img);
			holder.title = (TextView) convertView.findViewById(R.id.wy_grd_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(list.get(position).getTitle());
		String url = list.get(position).getImg();
		// A null or empty picture uses the bundled log drawable. Setting it in the else branch
		// also clears a recycled cell's earlier picture.
		if (url != null && !url.equals("")) {
			Picasso.with(context).load(url).into(holder.img);
		} else {
			holder.img.setImageResource(R.drawable.log);
		}

		// Each cell is a third of the screen width tall.
		DisplayMetrics metric = new DisplayMetrics();
		// Integer division drops any remainder, e.g. a 1000-pixel-wide screen gives cells 333
		// pixels tall, and a 1080-pixel one gives 360.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		// Only the height is changed; the width stays as the grid's columns set it.
		ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
		layoutParams.height = width / 3;
		convertView.setLayoutParams(layoutParams);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ArticleYaoAty.class);
				// atcid, not another id field, identifies the medicine for ArticleYaoAty;
				// WenYaoYaoListAdp sends the same value.
				intent.putExtra("id", list.get(position).getAtcid());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches the picture and title views, found once per inflated cell.
	 */
	private class ViewHolder {
		ImageView img;
		TextView title;
	}
}
