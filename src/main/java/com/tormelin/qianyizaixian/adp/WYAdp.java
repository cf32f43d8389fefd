/*
 * Binds MainGrdBean entries to wy_item grid cells whose picture and tap depend on the bean's type
 * string. Type "1" shows a remote picture and opens that department's medicines, and type "2"
 * shows a fixed icon and opens a grid of every department. The grid shows list; list_all is only
 * carried to that second screen. An Activity is held to read the screen width, which sets every
 * cell's height.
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
import com.tormelin.qianyizaixian.aty.WenYaoGridAty;
import com.tormelin.qianyizaixian.aty.WenYaoYaoListAty;
import com.tormelin.qianyizaixian.bean.MainGrdBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Department grid of the medicine screens. Type "1" cells are departments and open their
 * medicines; the type "2" cell ("更多") opens the grid of all departments (list_all).
 */
public class WYAdp extends BaseAdapter {
	private ArrayList<MainGrdBean> list;
	/**
	 * Sent whole through putExtra as a Serializable ArrayList, so its elements must also be
	 * serializable for the intent to carry them.
	 */
	private ArrayList<MainGrdBean> list_all;
	private Context context;
	private Activity activity;

	public WYAdp(ArrayList<MainGrdBean> list, ArrayList<MainGrdBean> list_all, Context context, Activity activity) {
		this.list = list;
		this.list_all = list_all;
		this.context = context;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MainGrdBean getItem(int position) {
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wy_item, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.wy_img);
			holder.title = (TextView) convertView.findViewById(R.id.wy_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(list.get(position).getTitle());
		if (list.get(position).getType().equals("1")) {
			String path = list.get(position).getImg();
			// An empty path would make Picasso throw, so the placeholder stays instead.
			if (path != null && !path.equals("")) {
				Picasso.with(context).load(path).into(holder.img);
			}
		}
		// This is a separate check, not else-if. A type other than "1" or "2" gets neither image
		// nor a tap action.
		if (list.get(position).getType().equals("2")) {
			holder.img.setImageResource(R.mipmap.grd_img8);
		}

		// Each cell is a quarter of the screen width tall.
		DisplayMetrics metric = new DisplayMetrics();
		// Read on every bind. With integer division a 1080-pixel-wide screen gives cells 270
		// pixels tall, whatever the grid's column count.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		// These params come from inflating with the parent, so they exist here and only their
		// height is changed.
		ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
		layoutParams.height = width / 4;
		convertView.setLayoutParams(layoutParams);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list.get(position).getType().equals("1")) {
					Intent intent = new Intent(context, WenYaoYaoListAty.class);
					intent.putExtra("myid", list.get(position).getId());
					context.startActivity(intent);
				}
				// The "more" cell needs no id of its own; the target screen gets the whole
				// list_all instead.
				if (list.get(position).getType().equals("2")) {
					Intent intent = new Intent(context, WenYaoGridAty.class);
					intent.putExtra("mylist", list_all);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView img;
		TextView title;
	}
}
