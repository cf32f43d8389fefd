/*
 * Shows a list of HospitalBean rows, each with a picture, name, address and two attribute texts,
 * and opens KSListAty for the tapped hospital. Views are recycled through a ViewHolder kept in
 * each row's tag. Every bind rewrites all five child views, so nothing shown for a previous row
 * survives reuse. The tapped bean's id is the only extra handed to the next screen.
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
import com.tormelin.qianyizaixian.aty.KSListAty;
import com.tormelin.qianyizaixian.bean.HospitalBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class HospitalAdp extends BaseAdapter {
	/**
	 * Stored by reference, so changes made by the caller appear only after notifyDataSetChanged.
	 */
	private ArrayList<HospitalBean> mainList;
	private Context context;
	public HospitalAdp(ArrayList<HospitalBean> mainList,Context context) {
		this.mainList = mainList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mainList.size();
	}

	@Override
	public HospitalBean getItem(int position) {
		return mainList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation and the findViewById lookups run only for new rows; recycled rows get their
		// holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hospital_item, parent, false);
			holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.simpledraweeview);
            holder.title = (TextView) convertView.findViewById(R.id.hospital_name);
			holder.hospital_addr = (TextView) convertView.findViewById(R.id.hospital_addr);
			holder.attribute1 = (TextView) convertView.findViewById(R.id.attribute1);
			holder.attribute2 = (TextView) convertView.findViewById(R.id.attribute2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		System.out.println("position==========="+position+"==="+mainList.size());
		// getImgurl() must not be null. An empty url skips loading and shows the default picture.
		if(!mainList.get(position).getImgurl().equals("")) {
			Picasso.with(context).load(mainList.get(position).getImgurl()).into(holder.imageView);
		}else{
			// Cancels any load still pending from the recycled view's previous row, so it cannot
			// replace the default picture afterwards.
			Picasso.with(context).cancelRequest(holder.imageView);
			holder.imageView.setImageResource(R.drawable.log);
		}

		holder.title.setText(mainList.get(position).getName());
		holder.attribute1.setText(mainList.get(position).getAttribute1());
		// The "丨" prefix is added every time, whereas attribute1 is shown exactly as returned.
		holder.attribute2.setText("丨"+mainList.get(position).getAttribute2());
		holder.hospital_addr.setText(mainList.get(position).getAddr());
		// position is captured per bind, so the listener opens the hospital this recycled row
		// currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, KSListAty.class);
				intent.putExtra("id", mainList.get(position).getId());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds the child views of one inflated row so that rebinding skips the lookups.
	 */
	public class ViewHolder {
        ImageView imageView;
		TextView attribute1;
		TextView attribute2;
		TextView hospital_addr;
        TextView title;
	}
}
