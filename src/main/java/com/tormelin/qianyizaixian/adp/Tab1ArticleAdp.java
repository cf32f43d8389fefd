/*
 * Binds the home tab's articles to tab1_article_item rows showing an optional picture, title, a
 * doctor line, brief, date and read count. The article data travels in DoctorBean's generic
 * fields. A click starts ArticleAty with the article id and the displayed date. Rows are reused
 * through a ViewHolder tag, and every view is set again on each call.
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
import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.aty.ArticleAty;
import com.tormelin.qianyizaixian.bean.DoctorBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * List adapter for the home tab's articles. Tab1Aty fills each DoctorBean as: id = article id,
 * name = doctor, img = picture, attribute1 = brief, attribute2 = hits, attribute3 = hospital,
 * attribute4 = doctor's title, attribute5 = article title, attribute6 = date.
 */
public class Tab1ArticleAdp extends BaseAdapter {
	private ArrayList<DoctorBean> mainList;
	private Context context;
	public Tab1ArticleAdp(ArrayList<DoctorBean> mainList,Context context) {
		this.mainList = mainList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mainList.size();
	}

	@Override
	public DoctorBean getItem(int position) {
		return mainList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Reads the bean once per bind and sets every view, so a recycled row shows nothing of its
	 * earlier article.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab1_article_item, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.article_img);
			holder.title = (TextView) convertView.findViewById(R.id.article_title);
			holder.doctor = (TextView) convertView.findViewById(R.id.article_doctor);
			holder.brief = (TextView) convertView.findViewById(R.id.article_brief);
			holder.time = (TextView) convertView.findViewById(R.id.article_time);
			holder.hits = (TextView) convertView.findViewById(R.id.article_hits);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DoctorBean bean = mainList.get(position);
		// No picture (empty or only the API base) hides the image.
		String url = bean.getImg();
		if (url != null && !url.equals("") && !Api.API.equals(url)) {
			holder.img.setVisibility(View.VISIBLE);
			Picasso.with(context).load(url).into(holder.img);
		} else {
			// Hiding the view here keeps a recycled row from showing an earlier article's picture.
			holder.img.setVisibility(View.GONE);
		}
		holder.title.setText(bean.getAttribute5());
		// Joins doctor name, title and hospital with two spaces, e.g. "A", "B" and "C" give "A  B
		// C". A null field shows as the word "null".
		holder.doctor.setText(bean.getName() + "  " + bean.getAttribute4() + "  " + bean.getAttribute3());
		holder.brief.setText(bean.getAttribute1());
		holder.time.setText(bean.getAttribute6());
		// The hit count follows a fixed read label with no space between them.
		holder.hits.setText("阅读" + bean.getAttribute2());
		// Replaced on every bind, so the listener uses this row's current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ArticleAty loads the article by id and shows the list's date as-is.
				Intent intent = new Intent(context, ArticleAty.class);
				// The id and date are read from the list when the row is tapped, not when it was
				// bound.
				intent.putExtra("id", mainList.get(position).getId());
				intent.putExtra("time_str", mainList.get(position).getAttribute6());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Caches the picture and the five text views, found once per inflated row.
	 */
	private class ViewHolder {
		ImageView img;
		TextView title;
		TextView doctor;
		TextView brief;
		TextView time;
		TextView hits;
	}
}
