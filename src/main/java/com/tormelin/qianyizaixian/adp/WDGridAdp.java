/*
 * Binds KSJBBean filter choices to wd_grid_item cells and shows a selected or unselected icon and
 * colour from each bean's ischoose flag. The adapter never changes the flags itself. Clicks go to
 * the WdClickListen callback with the position and this grid's type. A new choice appears only
 * after the owner updates the beans and refreshes the grid.
 */
package com.tormelin.qianyizaixian.adp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.bean.KSJBBean;
import com.tormelin.qianyizaixian.myinterface.WdClickListen;

import java.util.ArrayList;

/**
 * Grid of one filter popup (area, department, sort, hospital type, title). Each choice shows
 * whether it is chosen; a tap only reports the position and the filter type to the listener,
 * which changes the choices and refreshes the grid.
 */
public class WDGridAdp extends BaseAdapter {
	private Context context;
	private ArrayList<KSJBBean> list;
	/**
	 * Passed back unchanged on every click, so one listener can serve several grids and tell them
	 * apart.
	 */
	private String type;
	/**
	 * Called on every click, so it must be non-null.
	 */
	private WdClickListen listen;

	public WDGridAdp(Context context, ArrayList<KSJBBean> list, String type, WdClickListen listen) {
		this.context = context;
		this.list = list;
		this.type = type;
		this.listen = listen;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public KSJBBean getItem(int position) {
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wd_grid_item, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.wd_item_img);
			holder.name = (TextView) convertView.findViewById(R.id.wd_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Icon and text colour are both set in each branch, so a recycled cell never keeps the
		// other state's look.
		holder.name.setText(list.get(position).getName());
		if (list.get(position).isIschoose()) {
			holder.img.setImageResource(R.mipmap.select_btn_y);
			holder.name.setTextColor(context.getResources().getColor(R.color.color_main));
		} else {
			holder.img.setImageResource(R.mipmap.select_btn_n);
			holder.name.setTextColor(context.getResources().getColor(R.color.color_40));
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the position and type are sent. The listener must index the same list this
				// adapter shows, or the position will point at a different choice.
				listen.WdItemClick(position, type);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView img;
		TextView name;
	}
}
