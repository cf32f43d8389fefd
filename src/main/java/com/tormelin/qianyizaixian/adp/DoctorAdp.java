/*
 * Binds DoctorBean entries to doctor_item rows with an optional Picasso-loaded photo, name, title,
 * department and hospital, a consultation count and up to three specialty tags parsed from
 * attribute3's JSON. Each row's click listener sends the doctor's fields to DoctorDetailAty as
 * intent extras. Inflated rows are reused through a ViewHolder tag, so every bind sets each view's
 * text or visibility again.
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
import com.tormelin.qianyizaixian.aty.DoctorDetailAty;
import com.tormelin.qianyizaixian.bean.DoctorBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * List adapter for doctors; shows profile fields and up to three specialties parsed from a JSON
 * array in attribute3.
 */
public class DoctorAdp extends BaseAdapter {
	private ArrayList<DoctorBean> mainList;
	private Context context;
    private String type="";
	public DoctorAdp(ArrayList<DoctorBean> mainList,Context context,String type) {
		this.mainList = mainList;
		this.context = context;
		this.type=type;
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
	 * Reuses a recycled row when one is given. The photo's visibility, the three specialty views
	 * and the click listener are all reset on each bind, because a recycled row still carries the
	 * previous doctor's state.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.doctor_item, parent, false);
			holder = new ViewHolder();
			//SimpleDraweeView
			holder.simpledraweeview = (ImageView) convertView.findViewById(R.id.simpledraweeview);
			holder.doctor_name = (TextView) convertView.findViewById(R.id.doctor_name);
			holder.doctor_attribute1 = (TextView) convertView.findViewById(R.id.doctor_attribute1);
			holder.doctor_attribute2 = (TextView) convertView.findViewById(R.id.doctor_attribute2);
			holder.doctor_attribute3 = (TextView) convertView.findViewById(R.id.doctor_attribute3);
			holder.doctor_attribute4 = (TextView) convertView.findViewById(R.id.doctor_attribute4);
			holder.doctor_attribute5 = (TextView) convertView.findViewById(R.id.doctor_attribute5);
			holder.doctor_attribute6 = (TextView) convertView.findViewById(R.id.doctor_attribute6);
			holder.doctor_attribute7 = (TextView) convertView.findViewById(R.id.doctor_attribute7);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String url=mainList.get(position).getImg();
		System.out.println("当前图片链接----"+url);
		// A non-empty url other than Api.API ends up visible.
		if(url!=null && !url.equals("") && !Api.API.equals(url)) {
			holder.simpledraweeview.setVisibility(View.VISIBLE);
			// Picasso loads the image in the background and sets it on the view when it arrives.
			Picasso.with(context).load(url).into(holder.simpledraweeview);
		}else{
			// Hiding the view here keeps a recycled row from showing an earlier doctor's photo.
			holder.simpledraweeview.setVisibility(View.GONE);
		}
		holder.doctor_name.setText(mainList.get(position).getName());
		holder.doctor_attribute1.setText(mainList.get(position).getAttribute1());
		// String concatenation turns a null attribute into the text "null", so a missing
		// department or hospital shows as that word.
		holder.doctor_attribute2.setText(mainList.get(position).getAttribute7() + "  " + mainList.get(position).getAttribute5());
		holder.doctor_attribute3.setText(mainList.get(position).getAttribute2());
		// The count follows a fixed label with no space; a null attribute6 shows as the label
		// followed by "null".
		holder.doctor_attribute4.setText("问诊量:"+mainList.get(position).getAttribute6());
		// Expected to be a JSON array of objects with a "disname" key, e.g.
		// [{"disname":"A"},{"disname":"B"}] shows A and B in the first two tags and leaves the
		// third hidden.
		String json_str=mainList.get(position).getAttribute3();
		// All three specialty views start hidden so a recycled row never shows a previous doctor's
		// entries.
		holder.doctor_attribute5.setVisibility(View.GONE);
		holder.doctor_attribute6.setVisibility(View.GONE);
		holder.doctor_attribute7.setVisibility(View.GONE);
		JSONArray array = null;
		// Any parse failure (null, non-JSON, non-object entries) leaves the remaining specialty
		// views hidden and is ignored.
		try {
			array = new JSONArray(json_str);
			System.out.println("array==="+array.length());
			// Only the first three entries are shown; each is skipped when its "disname" is
			// missing or empty.
			if(array.length()>0){
				//设置一个值
				String BeGood_name=array.getJSONObject(0).optString("disname","");
				System.out.println("BeGood_name==="+BeGood_name);
				if(!BeGood_name.equals("")) {
					holder.doctor_attribute5.setVisibility(View.VISIBLE);
					holder.doctor_attribute5.setText(BeGood_name);
				}
				// Each deeper check is nested in the one before, so an array of length 2 reads
				// indexes 0 and 1 only. An empty first disname does not stop later entries:
				// [{},{"disname":"B"}] shows only the middle tag.
				if(array.length()>1){
					BeGood_name=array.getJSONObject(1).optString("disname","");
					if(!BeGood_name.equals("")) {
						holder.doctor_attribute6.setVisibility(View.VISIBLE);
						holder.doctor_attribute6.setText(BeGood_name);
					}
					if(array.length()>2){
						BeGood_name=array.getJSONObject(2).optString("disname","");
						if(!BeGood_name.equals("")) {
							holder.doctor_attribute7.setVisibility(View.VISIBLE);
							holder.doctor_attribute7.setText(BeGood_name);
						}
					}
				}
			}
		} catch (Exception e) {
		}

        // Opens the doctor detail screen; "ks" and "yy" carry the same fields shown on the second
        // line of the row.
        convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The extras read mainList when the row is tapped, not when it was bound, so they
				// follow the list's current contents at that position.
				Intent intent = new Intent(context, DoctorDetailAty.class);
				intent.putExtra("img", mainList.get(position).getImg());
				intent.putExtra("doctor_id", mainList.get(position).getId());
				intent.putExtra("name", mainList.get(position).getName());
				intent.putExtra("ks", mainList.get(position).getAttribute7());
				intent.putExtra("yy", mainList.get(position).getAttribute5());
				intent.putExtra("jj", mainList.get(position).getAttribute4());
				intent.putExtra("zw_str", mainList.get(position).getAttribute1());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	/**
	 * Caches the photo and eight text views of doctor_item, found once per inflated row.
	 */
	private class ViewHolder {
		ImageView simpledraweeview;
		TextView doctor_name;
		TextView doctor_attribute1;
		TextView doctor_attribute2;
		TextView doctor_attribute3;
		TextView doctor_attribute4;
		TextView doctor_attribute5;
		TextView doctor_attribute6;
		TextView doctor_attribute7;
	}
}
