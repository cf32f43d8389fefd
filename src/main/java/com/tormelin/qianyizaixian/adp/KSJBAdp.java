/*
 * Drives a two-level selection. This adapter lists KSJBBean names, tracks one selected row in
 * myid, and pushes the selected bean's child list to a KSJBInterface each time
 * notifyDataSetChanged runs. The constructor pushes the first bean's children, so the listener has
 * content before any tap. A tap on a different row updates myid and calls notifyDataSetChanged,
 * which pushes the new children and then redraws. The selected row is drawn in color_main and
 * color_FFF, and the others in color_E0 and color_40.
 */
package com.tormelin.qianyizaixian.adp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.bean.KSJBBean;
import com.tormelin.qianyizaixian.myinterface.KSJBInterface;

import java.util.ArrayList;

public class KSJBAdp extends BaseAdapter {
    /**
     * Position of the selected row, starting at 0. It is never reset, so it must stay below
     * mainList.size() whenever notifyDataSetChanged runs.
     */
    private int myid=0;
	private ArrayList<KSJBBean> mainList;
	private Context context;
    private KSJBInterface ksjbInterface;
	public KSJBAdp(ArrayList<KSJBBean> mainList,Context context,KSJBInterface ksjbInterface) {
		this.mainList = mainList;
		this.context = context;
        this.ksjbInterface=ksjbInterface;
        // With an empty list setlist is not called at all.
        if(mainList.size()>0){
            ksjbInterface.setlist(mainList.get(0).getKSJBChildBean());
        }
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
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_item, parent, false);
			holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(mainList.get(position).getName());
        // Both branches set the text and background colors, because a recycled view may come from
        // a row in the other state.
        if(myid==position){
            holder.title.setTextColor(context.getResources().getColor(R.color.color_FFF));
            convertView.setBackgroundColor(context.getResources().getColor(R.color.color_main));
        }else{
            holder.title.setTextColor(context.getResources().getColor(R.color.color_40));
            convertView.setBackgroundColor(context.getResources().getColor(R.color.color_E0));
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected does nothing, so setlist is not called
                // again for the same bean.
                if(myid!=position){
                    myid=position;
                    notifyDataSetChanged();
                }
            }
        });
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
        // This runs on any notifyDataSetChanged call, including calls from outside, so the
        // listener always receives the current selection's children. The size check avoids calling
        // get on an empty list.
        if(mainList.size()>0){
            ksjbInterface.setlist(mainList.get(myid).getKSJBChildBean());
        }

		// super runs last, so the child list is already updated when this list redraws.
		super.notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView title;
	}
}
