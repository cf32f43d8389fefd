/*
 * Binds CategoryBean entries to wenyao_category_item tabs in a RecyclerView and colours each title
 * by the bean's ischoose flag. Those flags in mainList are the only selection state. A click
 * rewrites them so exactly one is set, redraws all tabs and passes the chosen category's medicine
 * list to the WYNotif callback.
 */
package com.tormelin.qianyizaixian.adp;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.bean.CategoryBean;
import com.tormelin.qianyizaixian.myinterface.WYNotif;

import java.util.ArrayList;

/**
 * Horizontal tabs of medicine categories; the chosen category is highlighted and tapping another
 * one chooses it and hands its medicines to the WYNotif listener.
 */
public class RecycleAdp extends RecyclerView.Adapter<RecycleAdp.ViewHolder> {
	private ArrayList<CategoryBean> mainList;
	private Context context;
	private WYNotif wynotif;
	public RecycleAdp(ArrayList<CategoryBean> mainList,Context context,WYNotif wynotif) {
		this.mainList = mainList;
		this.context = context;
		this.wynotif = wynotif;
	}

	@Override
	public int getItemCount() {
		return mainList.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wenyao_category_item, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		holder.title.setText(mainList.get(position).getCategory_name());
		// Both colours are set explicitly, since a recycled holder keeps the colour of the tab it
		// showed before.
		if (mainList.get(position).isIschoose()) {
			holder.title.setTextColor(context.getResources().getColor(R.color.color_main));
		} else {
			holder.title.setTextColor(context.getResources().getColor(R.color.color_40));
		}
		// The listener captures the position of this bind. Every change to the flags goes through
		// notifyDataSetChanged, which rebinds all tabs, so the listeners stay in step with the
		// list.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the chosen category again changes nothing.
				if (!mainList.get(position).isIschoose()) {
					// E.g. with four tabs and position 2 tapped, the flags become false, false,
					// true, false, so exactly one stays chosen even if several were set before.
					for (int i = 0; i < mainList.size(); i++) {
						mainList.get(i).setIschoose(i == position);
					}
					// Every tab is redrawn because the previously chosen tab, at a position not
					// tracked here, must also lose its highlight.
					notifyDataSetChanged();
					wynotif.setlist(mainList.get(position).getMed_list());
				}
			}
		});
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		TextView title;

		public ViewHolder(View itemView) {
			super(itemView);
			title = (TextView) itemView.findViewById(R.id.category_name);
		}
	}
}
