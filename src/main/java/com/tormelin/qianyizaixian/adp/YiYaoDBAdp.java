/*
 * Binds MainBean entries to yiyaodb_item rows, showing the title as plain text and the content
 * parsed as HTML. Rows have no click handling, and inflated rows are reused through a ViewHolder
 * tag.
 */
package com.tormelin.qianyizaixian.adp;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.bean.MainBean;

import java.util.ArrayList;

/**
 * Drug database rows: the name and the HTML details built by YiYaoDBListAty.
 */
public class YiYaoDBAdp extends BaseAdapter {
	private ArrayList<MainBean> mainList;
	private Context context;

	public YiYaoDBAdp(ArrayList<MainBean> mainList, Context context) {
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

	/**
	 * position is not final here because no listener captures it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.yiyaodb_item, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.db_title);
			holder.content = (TextView) convertView.findViewById(R.id.db_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(mainList.get(position).getTitle());
		// Html.fromHtml turns tags such as b and br into styled spans and line breaks. Plain
		// newlines in the content collapse into spaces, as they do in HTML.
		holder.content.setText(Html.fromHtml(mainList.get(position).getContent()));
		return convertView;
	}

	/**
	 * Caches the title and content views, found once per inflated row.
	 */
	private class ViewHolder {
		TextView title;
		TextView content;
	}
}
