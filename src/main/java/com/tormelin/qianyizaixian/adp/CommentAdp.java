/*
 * Binds a list of CommentBean reviews to comment_item rows for a ListView. Inflated rows are
 * reused through a ViewHolder stored as the view's tag. The list is held by reference, so changes
 * the caller makes to it appear once the adapter is notified.
 */
package com.tormelin.qianyizaixian.adp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.bean.CommentBean;

import java.util.ArrayList;

/**
 * List adapter for a doctor's reviews: reviewer, date, score as stars and the review text.
 */
public class CommentAdp extends BaseAdapter {
	/**
	 * Held by reference, not copied. getCount, getItem and getView all read it directly, so a
	 * position always indexes this same list.
	 */
	private ArrayList<CommentBean> mainList;
	private Context context;
	public CommentAdp(ArrayList<CommentBean> mainList,Context context) {
		this.mainList = mainList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mainList.size();
	}

	@Override
	public CommentBean getItem(int position) {
		return mainList.get(position);
	}

	/**
	 * Row ids are plain positions, so an id follows the position rather than the review when the
	 * list is reordered.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates comment_item and caches its four views only when no recycled row is given; a
	 * recycled row brings its ViewHolder back through getTag. All four views are set on every
	 * call, so nothing from a previous review stays on the row.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Passing the parent with attachToRoot false gives the row the parent's layout params
			// without adding it; the ListView adds the row itself.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.comment_name);
			holder.time = (TextView) convertView.findViewById(R.id.comment_time);
			holder.rating = (RatingBar) convertView.findViewById(R.id.comment_rating);
			holder.content = (TextView) convertView.findViewById(R.id.comment_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mainList.get(position).getName());
		holder.time.setText(mainList.get(position).getTime());
		// The score is out of 5 (CommentAty uses 5 when it is missing).
		holder.rating.setRating((float) mainList.get(position).getRating());
		holder.content.setText(mainList.get(position).getContent());
		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs once per inflated row instead of on every
	 * bind.
	 */
	private class ViewHolder {
		TextView name;
		TextView time;
		RatingBar rating;
		TextView content;
	}
}
