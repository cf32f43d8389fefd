/*
 * Lists MainBean articles with an optional picture, a title, a time and a read count, and opens
 * ArticleAty for the tapped article. Before opening the article, a tap saves the bean to MyDB,
 * unless hasarticle reports that its atcid is already stored. When the bean has no usable url, the
 * picture view is hidden rather than given a default picture. On every bind the content text is
 * hidden and the attention text is blank.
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
import com.tormelin.qianyizaixian.bean.MainBean;
import com.tormelin.qianyizaixian.db.MyDB;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NewMainAdp extends BaseAdapter {
	private ArrayList<MainBean> mainList;
	private Context context;
	public NewMainAdp(ArrayList<MainBean> mainList,Context context) {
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_main_list_item, parent, false);
			holder = new ViewHolder();
			//SimpleDraweeView
			holder.imageView = (ImageView) convertView.findViewById(R.id.main_list_head_img);
            holder.title = (TextView) convertView.findViewById(R.id.main_list_title);
			holder.content = (TextView) convertView.findViewById(R.id.main_list_content);
			holder.time = (TextView) convertView.findViewById(R.id.main_list_time);
			holder.praise = (TextView) convertView.findViewById(R.id.main_list_praise);
			holder.attention = (TextView) convertView.findViewById(R.id.main_list_attention);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String url=mainList.get(position).getImg();
		System.out.println("当前图片链接----"+url);
		// Hides the picture for a blank or bare API base path.
		if(url!=null && ! url.equals("") && !Api.API.equals(url)) {
			// Visibility is restored on every load because a recycled view may have been hidden
			// for a row without a picture.
			holder.imageView.setVisibility(View.VISIBLE);
			Picasso.with(context).load(url).into(holder.imageView);  //需要依赖 Picasso 文件
		}else{
			holder.imageView.setVisibility(View.GONE);
		}

		holder.title.setText(mainList.get(position).getTitle());
		holder.content.setText(mainList.get(position).getContent());
		// The content text is set and then hidden, so it never appears in this list.
		holder.content.setVisibility(View.GONE);
		holder.time.setText(mainList.get(position).getTime());
		// The count gets the prefix 阅读, so a praise value of 12 shows as 阅读12.
		holder.praise.setText("阅读"+mainList.get(position).getPraise());
		holder.attention.setText("");
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				//保存阅读记录
				if(!MyDB.getInstance().hasarticle(mainList.get(position).getAtcid())){
					MyDB.getInstance().save(mainList.get(position));
				}
                Intent intent=new Intent(context,ArticleAty.class);
				intent.putExtra("id",mainList.get(position).getAtcid());
				// The time string passed on is the same one shown in the row.
				intent.putExtra("time_str",mainList.get(position).getTime());
				context.startActivity(intent);
            }
        });
		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {

		super.notifyDataSetChanged();
	}

	private class ViewHolder {
		ImageView imageView;
		TextView title;
		TextView content;
		TextView time;
		TextView praise;
		TextView attention;
	}
}
