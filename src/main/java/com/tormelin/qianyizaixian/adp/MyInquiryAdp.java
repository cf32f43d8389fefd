/*
 * Binds KSJBBean departments to myinquiry_item rows. Each row holds the department name and a
 * vertical container that is filled at bind time with text cells built in code for the
 * sub-departments. Cells are grouped into horizontal lines of three. Each cell's click starts
 * DoctorListAty for that sub-department across all hospitals. The department list and each child
 * list are read as given, without copying.
 */
package com.tormelin.qianyizaixian.adp;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.aty.DoctorListAty;
import com.tormelin.qianyizaixian.bean.KSJBBean;
import com.tormelin.qianyizaixian.bean.KSJBChildBean;

import java.util.ArrayList;

/**
 * List adapter for the online consultation departments; each row shows a department and its
 * sub-departments three to a line, and a sub-department opens its doctor list.
 */
public class MyInquiryAdp extends BaseAdapter {
	private ArrayList<KSJBBean> mainList;
	private Context context;
	public MyInquiryAdp(ArrayList<KSJBBean> mainList,Context context) {
		this.mainList = mainList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mainList.size();
	}

	@Override
	public KSJBBean getItem(int position) {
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.myinquiry_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.ks_name);
			holder.child = (LinearLayout) convertView.findViewById(R.id.ks_child);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mainList.get(position).getName());
		// The sub-department cells are rebuilt on every bind, so a recycled row never keeps the
		// previous department's cells.
		holder.child.removeAllViews();
		// getKSJBChildBean must return a list; an empty one leaves the container with no lines.
		ArrayList<KSJBChildBean> childList = mainList.get(position).getKSJBChildBean();
		LinearLayout line = null;
		for (int i = 0; i < childList.size(); i++) {
			// A new line starts at indexes 0, 3, 6 and so on, e.g. 7 children make three lines
			// holding 3, 3 and 1 cells. line is never null when used, because index 0 always
			// creates one.
			if (i % 3 == 0) {
				line = new LinearLayout(context);
				line.setOrientation(LinearLayout.HORIZONTAL);
				// Each cell takes a third of the width, also on a short last line.
				line.setWeightSum(3);
				holder.child.addView(line);
			}
			// Captured as final so each cell's listener keeps its own sub-department rather than
			// the loop's last one.
			final KSJBChildBean childBean = childList.get(i);
			TextView text = new TextView(context);
			text.setText(childBean.getName());
			// setTextSize without a unit takes scaled pixels, while the padding below is in raw
			// pixels.
			text.setTextSize(14);
			text.setTextColor(context.getResources().getColor(R.color.color_40));
			text.setGravity(Gravity.CENTER);
			// Keeping every cell to one line stops long names from wrapping, so the cells of a
			// line stay the same height.
			text.setSingleLine(true);
			text.setPadding(0, 16, 0, 16);
			text.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same extras as a department of the home grid: all hospitals ("0").
					Intent intent = new Intent(context, DoctorListAty.class);
					intent.putExtra("hosid", "0");
					intent.putExtra("ksid", childBean.getId());
					intent.putExtra("ksname", "");
					intent.putExtra("hosname", "");
					context.startActivity(intent);
				}
			});
			// A zero width with weight 1 lets the line's weight sum set the cell width instead of
			// the text length.
			line.addView(text, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		return convertView;
	}

	private class ViewHolder {
		TextView name;
		LinearLayout child;
	}
}
