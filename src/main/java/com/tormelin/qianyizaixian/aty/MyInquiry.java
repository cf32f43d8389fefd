/*
 * Shows a two-level list fetched from Api.KS_LIST. onCreate wires the views and an adapter over
 * KSJBBean_list, then calls getdata, which posts hos_id "0". On the UI thread, getdata turns each
 * Data entry and its nested "child" array into a KSJBBean holding KSJBChildBean items. The loading
 * overlay is shown before each request and hidden only when the reply has Status "1"; any other
 * status, a parse exception or a network failure switches the overlay to its retry state, whose
 * button calls getdata again. Two other buttons open FindHospital and JBListAty.
 */
package com.tormelin.qianyizaixian.aty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.adp.MyInquiryAdp;
import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.bean.KSJBBean;
import com.tormelin.qianyizaixian.bean.KSJBChildBean;
import com.tormelin.qianyizaixian.myinterface.MyCallback;
import com.tormelin.qianyizaixian.utils.MyOkhttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 *在线问诊列表
 */
public class MyInquiry extends BaseActivity implements View.OnClickListener {
	private TextView title_name,loading, loading_again;
	private View find_hospital, find_jb;
	private ListView inquiry_list;
	private View loading_view, fail_view;
	private MyInquiryAdp adp;
	/**
	 * The adapter is given this same list instance, so rows must be changed in place with
	 * clear/add and then followed by notifyDataSetChanged; assigning a new list would leave the
	 * adapter on the old one.
	 */
	private ArrayList<KSJBBean> KSJBBean_list=new ArrayList<KSJBBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinquiry);

		title_name = (TextView) findViewById(R.id.title_name);
		find_hospital = findViewById(R.id.find_hospital);
		find_jb = findViewById(R.id.find_jb);
		inquiry_list = (ListView) findViewById(R.id.inquiry_list);
		loading_again = (TextView) findViewById(R.id.loading_again);
		loading = (TextView) findViewById(R.id.loading);
		loading_view = findViewById(R.id.loading_view);
		fail_view = findViewById(R.id.loading_fail);
		loading_again.setOnClickListener(this);
		adp = new MyInquiryAdp(KSJBBean_list,this);
		inquiry_list.setAdapter(adp);
		title_name.setText("在线问诊");
		find_hospital.setOnClickListener(this);
		find_jb.setOnClickListener(this);
		
		// The first load and the retry button both send hos_id "0"; no other value is used on this
		// screen.
		getdata("0");
	}

	/** 显示正在加载界面 **/
	private void setLoadingshow() {
		// Keeps the overlay visible with the loading text and hides the failure view;
		// setLoadingagainshow swaps these two, and only a successful reply hides the overlay.
		loading_view.setVisibility(View.VISIBLE);
		fail_view.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
	}
	/*** 显示加载失败界面 **/
	private void setLoadingagainshow() {
		loading_view.setVisibility(View.VISIBLE);
		fail_view.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
	}
	private void getdata(String hos_id){
		setLoadingshow();
		String url = Api.KS_LIST;
		Map<String, String> map = new HashMap<String, String>();
		map.put("hos_id", hos_id);
		MyOkhttpUtils http = new MyOkhttpUtils();
		// Both callbacks switch to the UI thread with runOnUiThread before touching the views, the
		// adapter or its list.
		http.post(url, map, new MyCallback() {
			
			@Override
			public void onSucceed(final String json) {
				MyInquiry.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						System.out.println("mybody===" + json);
						try {
							JSONObject root = new JSONObject(json);
							// A missing Status becomes "", which is not "1" and so leads to the
							// retry state; a missing Data becomes "[]", which gives an empty list.
							String Status = root.optString("Status", "");
							String Data = root.optString("Data", "[]");
							if (Status.equals("1")) {
								JSONArray dataArray = new JSONArray(Data);
								// The old rows are dropped only once Status "1" is confirmed. If
								// parsing throws later, the rows added so far stay, and the catch
								// still notifies the adapter so the list matches them.
								KSJBBean_list.clear();
								for (int i = 0; i < dataArray.length(); i++) {
									JSONObject item = dataArray.getJSONObject(i);
									// A missing ksid or ksname is stored as "0", here and for the
									// child entries.
									String ksid = item.optString("ksid", "0");
									String ksname = item.optString("ksname", "0");
									// optString returns a nested array as its JSON text, so it is
									// parsed again just below; a missing child gives "[]" and an
									// empty child list.
									String child = item.optString("child", "[]");;
									System.out.println("child==="+child);
									KSJBBean ksjbBean=new KSJBBean();
									ksjbBean.setId(ksid);
									ksjbBean.setName(ksname);
									JSONArray childArray = new JSONArray(child);
									ArrayList<KSJBChildBean> childList=new ArrayList<KSJBChildBean>();
									for (int j = 0; j < childArray.length(); j++) {
										JSONObject childItem = childArray.getJSONObject(j);
										String ksid_c = childItem.optString("ksid", "0");
										String ksname_c = childItem.optString("ksname", "0");
										System.out.println("ksname_c==="+ksname_c);
										KSJBChildBean childBean=new KSJBChildBean();
										childBean.setId(ksid_c);
										childBean.setName(ksname_c);
										childList.add(childBean);
									}
									ksjbBean.setKSJBChildBean(childList);
									// Rows are appended to the list emptied above, so a retry does not
									// add them twice.
									KSJBBean_list.add(ksjbBean);
								}
								adp.notifyDataSetChanged();
								// For example, a Data array of two entries with three children
								// each yields two KSJBBean rows, each holding three KSJBChildBean
								// items; then the overlay is hidden to reveal them.
								loading_view.setVisibility(View.GONE);
								} else {
								System.out.println("加载失败1");
								setLoadingagainshow();
							}
						} catch (Exception e) {
							System.out.println("加载失败2=="+e);
							adp.notifyDataSetChanged();
							setLoadingagainshow();
						}
					}
				});
			}
			@Override
			public void onFailure(String request) {
				MyInquiry.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// A network failure leaves the current rows untouched and only shows the
						// retry state.
						setLoadingagainshow();
					}
				});
			}
		});
	}
	@Override
	public void onClick(View v) {
		// The three ids are checked separately rather than with else-if; each view has one id, so
		// at most one branch runs per click.
		int id = v.getId();
		if (id == R.id.find_hospital){
			Intent intent = new Intent(MyInquiry.this,FindHospital.class);
			startActivity(intent);
		};
		if (id == R.id.find_jb){
			Intent intent = new Intent(MyInquiry.this,JBListAty.class);
			startActivity(intent);
		};
		if (id == R.id.loading_again){
			getdata("0");
		};
	}

}
