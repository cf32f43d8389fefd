/*
 * Binds KSJBChildBean entries to one-line ksjb_child_item rows and gives each a click that starts
 * a doctor list screen. The screen and its extras depend on the type string given at construction.
 * The hospital id is also fixed for the adapter's lifetime, so another hospital needs a new
 * adapter.
 */
package com.tormelin.qianyizaixian.adp;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.aty.DoctorJbListAty;
import com.tormelin.qianyizaixian.aty.DoctorListAty;
import com.tormelin.qianyizaixian.bean.KSJBChildBean;

import java.util.ArrayList;

/**
 * Right-hand list of the two-pane pickers. Type "1" rows are sub-departments of hospital hos_id
 * and open that hospital's doctors of the department; type "2" rows are diseases and open the
 * doctors of the disease.
 */
public class KSJBChildAdp extends BaseAdapter {
	private ArrayList<KSJBChildBean> mainList;
	private Context context;
	/**
	 * Compared with equals on every tap; a value other than "1" or "2" makes the rows do nothing
	 * when tapped.
	 */
	private String type;
	private String hos_id;

	public KSJBChildAdp(ArrayList<KSJBChildBean> mainList, Context context, String type, String hos_id) {
		this.mainList = mainList;
		this.context = context;
		this.type = type;
		this.hos_id = hos_id;
	}

	@Override
	public int getCount() {
		return mainList.size();
	}

	@Override
	public KSJBChildBean getItem(int position) {
		return mainList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only the name is bound. The listener is replaced on every bind so it uses the current
	 * position and not one a recycled row had before.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ksjb_child_item, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.child_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mainList.get(position).getName());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These are two separate checks, not else-if. Since type cannot equal both values,
				// at most one screen starts.
				if (type.equals("1")) {
					// Doctors of this department in hospital hos_id; type "1" selects the
					// hospital-plus-department request.
					Intent intent = new Intent(context, DoctorListAty.class);
					intent.putExtra("hosid", hos_id);
					intent.putExtra("ksid", mainList.get(position).getId());
					intent.putExtra("ksname", mainList.get(position).getName());
					intent.putExtra("hosname", "");
					intent.putExtra("type", "1");
					context.startActivity(intent);
				}
				if (type.equals("2")) {
					// Disease rows pass only the disease id; no hospital or department filter is
					// sent.
					Intent intent = new Intent(context, DoctorJbListAty.class);
					intent.putExtra("jbid", mainList.get(position).getId());
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Holds the single name view of ksjb_child_item.
	 */
	private class ViewHolder {
		TextView name;
	}
}
