/*
 * Binds a list of ChatListBean rows to the chart_list_item layout and opens ChatActivity when a
 * row is tapped. getView reuses recycled rows through a ViewHolder kept in each view's tag, then
 * fills the picture, formatted time, name, content, zw text and an unread-count badge from the
 * bean at that position. A tap first checks permissions through PermissionUtils. Only when that
 * check passes does it register the peer's IM id, picture and name with DemoHelper and start the
 * chat, passing the peer's details and the current user's details as extras. The list is stored by
 * reference, so the caller must call notifyDataSetChanged after changing it.
 */
package com.tormelin.qianyizaixian.adp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.qianyizaixian.DemoHelper;
import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.api.ConstantSMS;
import com.tormelin.qianyizaixian.aty.ChatActivity;
import com.tormelin.qianyizaixian.bean.ChatListBean;
import com.tormelin.qianyizaixian.utils.PermissionUtils;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChatListAdp extends BaseAdapter {
	private List<ChatListBean> mainList;
	private Context context;
    private Activity aty;
	/**
	 * aty is kept apart from context because the permission request in the click handler needs an
	 * Activity.
	 */
	public ChatListAdp(List<ChatListBean> mainList,Context context,Activity aty) {
		this.mainList = mainList;
		this.context = context;
		this.aty=aty;
	}

	@Override
	public int getCount() {
		return mainList.size();
	}

	@Override
	public ChatListBean getItem(int position) {
		return mainList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, not a bean identity, so ids shift whenever items are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no recycled row is available. The row is inflated with
		// attachToRoot false so the list attaches it itself, and the child lookups are cached in
		// the tag so that later reuse skips findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.chart_list_item, parent, false);
			holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.zw = (TextView) convertView.findViewById(R.id.zw);
			holder.chat_num = (TextView) convertView.findViewById(R.id.chat_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getTime() is read as epoch milliseconds, so 0 formats as 1970-01-01 00:00:00 UTC, shown
		// in the device time zone.
		String format = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		String date_str = sdf.format(new Date(mainList.get(position).getTime()));
		// Blank or bare Api.API image paths skip loading and show the default picture.
		if(!mainList.get(position).getImg().trim().replace(Api.API,"").equals("")) {
			Picasso.with(context).load(mainList.get(position).getImg()).into(holder.img);
		}else{
			// The cancel is needed because a recycled view may still have a download running for
			// its previous row, which would later overwrite the default picture.
			Picasso.with(context).cancelRequest(holder.img);
			holder.img.setImageResource(R.drawable.log);
		}
		holder.time.setText(date_str);
		holder.name.setText(mainList.get(position).getName());
		holder.content.setText(mainList.get(position).getContent());
		// The role text is only shown when present.
		if(mainList.get(position).getZw()!=null && !mainList.get(position).getZw().equals("")){
			holder.zw.setText("丨"+mainList.get(position).getZw());
		}else{
			// Clearing is needed because a recycled view may still hold the previous row's zw
			// text.
			holder.zw.setText("");
		}
		// A count of 0 hides the badge, and any other value is shown as decimal text, so 3 shows
		// "3".
		if(mainList.get(position).getNum()!=0) {
			holder.chat_num.setVisibility(View.VISIBLE);
			holder.chat_num.setText("" + mainList.get(position).getNum());
		}else{
			holder.chat_num.setVisibility(View.GONE);
		}
        // A new listener is set on every bind, so the captured position always matches the row
        // this recycled view now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				//检测权限
				if (!PermissionUtils.checkMyPermissionsqy(context)){
					// The chat is not opened in this branch; after granting the permissions, the
					// user has to tap again.
					PermissionUtils.setPermissionUtilsqy(aty,3000021);
					Toast.makeText(context, "请先设置应用权限！", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(context, ChatActivity.class);
					// The peer is registered with DemoHelper before startActivity, so the entry is
					// already in place when ChatActivity opens.
					DemoHelper.getInstance().setcontactList(mainList.get(position).getIM_Id_from(), mainList.get(position).getImg(), mainList.get(position).getName());
					intent.putExtra("type", "0");
					intent.putExtra("title", mainList.get(position).getName());
					intent.putExtra("userId", mainList.get(position).getIM_Id_from());//对方的id
					intent.putExtra("myname", ConstantSMS.getInstance().getUser(context).getUsername());
					intent.putExtra("myimg", ConstantSMS.getInstance().getUser(context).getAvatar());
					intent.putExtra("myzw", ConstantSMS.getInstance().getUser(context).getAttribute1());
					intent.putExtra("mytype", ConstantSMS.getInstance().getUser(context).getAttribute2());
					// context has no FLAG_ACTIVITY_NEW_TASK added, so it is expected to be an
					// Activity when it starts this intent.
					context.startActivity(intent);
				}
            }
        });
		return convertView;
	}
	/**
	 * Caches the child views of one inflated row so that rebinding skips the lookups.
	 */
	private class ViewHolder {
		ImageView img;
		TextView chat_num;
		TextView name;
		TextView content;
		TextView zw;
		TextView time;
	}
}
