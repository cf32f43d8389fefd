/*
 * Fills a grid of MainGrdBean tiles, each with a title, text and picture, and routes taps by the
 * bean's type string. Type "1" tiles load their picture from getImg() with Picasso and open
 * DoctorListAty with the tile's id as ksid. Type "2" tiles show a bundled picture and open
 * MyInquiry. On every bind, each tile's height is set to a quarter of the screen width, which is
 * read from the Activity's display metrics.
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
import com.tormelin.qianyizaixian.aty.DoctorListAty;
import com.tormelin.qianyizaixian.aty.MyInquiry;
import com.tormelin.qianyizaixian.bean.MainGrdBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GridAdp extends BaseAdapter {
	private ArrayList<MainGrdBean> list;
	private Context context;
	private Activity activity;

	/**
	 * activity is used only to read the display width when sizing tiles.
	 */
	public GridAdp(ArrayList<MainGrdBean> list, Context context, Activity activity) {
		this.list = list;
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
			holder = new ViewHolder();
			holder.grd_title = (TextView) convertView.findViewById(R.id.grd_title);
			holder.grd_text = (TextView) convertView.findViewById(R.id.grd_text);
			holder.grd_img = (ImageView) convertView.findViewById(R.id.grd_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.grd_title.setText(list.get(position).getTitle());
		holder.grd_text.setText(list.get(position).getText());
		// getType() must not be null, since equals is called on it. Types other than "1" and "2"
		// leave the ImageView untouched and open nothing when tapped.
		if (list.get(position).getType().equals("1")) {
			String path = list.get(position).getImg();
			Picasso.with(context).load(path).into(holder.grd_img);
		}
		if (list.get(position).getType().equals("2")) {
			holder.grd_img.setImageResource(R.mipmap.grd_img8);
		}

		// For example, on a 1080-pixel-wide screen each tile is 1080 / 4 = 270 pixels tall.
		// Integer division drops the remainder, so a width of 1081 also gives 270.
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		// getLayoutParams() is non-null because the tile was inflated against parent, which gives
		// it the grid's layout params even though it is not attached.
		ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
		layoutParams.height = width / 4;
		convertView.setLayoutParams(layoutParams);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list.get(position).getType().equals("2")) {
					Intent intent = new Intent(context, MyInquiry.class);
					context.startActivity(intent);
				}
				if (list.get(position).getType().equals("1")) {
					Intent intent = new Intent(context, DoctorListAty.class);
					// Only ksid varies per tile; hosid, ksname and hosname are the same fixed
					// values for every tile.
					intent.putExtra("hosid", "0");
					intent.putExtra("ksid", list.get(position).getId());
					intent.putExtra("ksname", "");
					intent.putExtra("hosname", "");
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches the three child views of an inflated tile for reuse.
	 */
	private class ViewHolder {
		TextView grd_title;
		TextView grd_text;
		ImageView grd_img;
	}

}
