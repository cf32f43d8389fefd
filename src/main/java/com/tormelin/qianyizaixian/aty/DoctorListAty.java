/*
 * Shows a paged list of doctors for one department, with pull-to-refresh and load-more. onCreate
 * reads the hospital and department ids from the intent extras, binds an adapter to the shared
 * list, wires the refresh layout and then runs the first load of page 1. Every load goes through
 * getdata, whose mode decides the UI it drives and whether the list is cleared or appended to. On
 * the UI thread, the reply is parsed into DoctorBean rows. mypage and islast are updated there and
 * then read by the next load-more.
 */
package com.tormelin.qianyizaixian.aty;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.adp.DoctorAdp;
import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.bean.DoctorBean;
import com.tormelin.qianyizaixian.myinterface.MyCallback;
import com.tormelin.qianyizaixian.utils.MyOkhttpUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorListAty extends BaseActivity implements View.OnClickListener {
	private ListView doctor_list;
	private DoctorAdp adp;
	/**
	 * The adapter renders this same list object, so every change to it must be followed by
	 * adp.notifyDataSetChanged().
	 */
	private ArrayList<DoctorBean> list = new ArrayList<DoctorBean>();
	private SmartRefreshLayout refreshLayout;
	private View loading_view ,fail_view;
	private TextView loading_again,loading;
	private String hosid,ksid,hosname,ksname,type;
	/**
	 * Set when a page comes back with fewer than 10 rows. Load-more then sends no request, and a
	 * successful first load or refresh clears it.
	 */
	private boolean islast = false;
	/**
	 * The page the next load-more asks for. It starts at 2 because page 1 comes from the first
	 * load or a refresh: after page 1, load-more asks for 2, and success moves this to 3.
	 */
	private int mypage = 2;
	private TextView title_name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_list);
		doctor_list = (ListView) findViewById(R.id.doctor_list);
		findId();
		type = "0";
		// These ids are kept in fields because refresh, load-more and retry all reuse them. The
		// intent must carry extras.
		ksid = getIntent().getExtras().getString("ksid");
		hosid = getIntent().getExtras().getString("hosid");
		ksname = getIntent().getExtras().getString("ksname");
		hosname = getIntent().getExtras().getString("hosname");
		// This overwrites the "0" set above. A missing "type" extra gives null, and
		// "1".equals(null) is false, so getdata then uses the department-only endpoint.
		type = getIntent().getExtras().getString("type");
		adp = new DoctorAdp(list, this,"1");
		doctor_list.setAdapter(adp);
		setrefreshLayout();
		getdata(0, hosid, ksid, 1);
		
	}

	private void setrefreshLayout() {
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refrshlayout);
		// Lets load-more fire even when fewer rows than fill the screen are shown, so a short
		// first page can still be followed.
		refreshLayout.setEnableLoadMoreWhenContentNotFull(true);
		refreshLayout.setRefreshHeader(new ClassicsHeader(this));
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				Log.v("refreshLayout", "刷新");
				// A refresh asks for page 1 in mode 1, which clears the list and resets paging
				// only once the reply arrives.
				getdata(1, hosid, ksid, 1);
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
				if (islast) {
					Toast.makeText(DoctorListAty.this, getString(R.string.load_last), Toast.LENGTH_SHORT).show();
					// No request is made here, so the footer has to be finished by hand or its
					// loading animation keeps running.
					refreshLayout.finishLoadMore();
				} else {
					getdata(2, hosid, ksid, mypage);
				}
			}
		});
	}
	
	private void findId(){
		title_name = (TextView)findViewById(R.id.title_name);
		title_name.setText("找医生");
		loading_again = (TextView) findViewById(R.id.loading_again);
		loading = (TextView) findViewById(R.id.loading);
		loading_view = findViewById(R.id.loading_view);
		fail_view = findViewById(R.id.loading_fail);
		loading_again.setOnClickListener(this);
	}

	// mytype: 0 = first load, 1 = pull to refresh, 2 = load more
	private void getdata(final int mytype, final String hosid, final String ksid, final int page) {
		final String myurl = Api.DOCTOR_KS;
		if (mytype == 0) {
			setLoadingshow();
		}
		MyOkhttpUtils http = new MyOkhttpUtils();
		Map<String, String> map = new HashMap<String, String>();
		String url = "";
		// With type "1" the request is scoped to both hospital and department. Any other value,
		// null included, sends only the department id to a different endpoint.
		if("1".equals(type)){
			url = Api.DOCTOR_KS;
			map.put("hosid", hosid);
			map.put("ksid", ksid);
			map.put("page", "" + page);
			// The page size is fixed at 10, and that is the number the "fewer than 10" end-of-list
			// test below relies on.
			map.put("pagesize", "10");
		}else{
			url = Api.DOCTOR_UNIFYKS;
			map.put("ksid", ksid);
			map.put("page", "" + page);
			map.put("pagesize", "10");
		}
		http.post(url, map, new MyCallback() {
			@Override
			public void onSucceed(final String json) {
				// The list and the views are touched only inside runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						System.out.println("mybody===" + json);
						// The clear happens before parsing, so a reply whose Status is not "1", or
						// that fails to parse, leaves a first load or refresh with an empty list.
						if (mytype == 0) {
							mypage = 2;
							list.clear();
							islast = false;
						} else if(mytype == 1){
							mypage = 2;
							list.clear();
							islast = false;
							refreshLayout.finishRefresh();
						}else{
							refreshLayout.finishLoadMore();
						}
						try {
							JSONObject objc0 = new JSONObject(json);
							String Status = objc0.optString("Status", "");
							String Data = objc0.optString("Data", "[]");
							// Only the string "1" counts as success. A missing Data field parses
							// as an empty array.
							if (Status.equals("1")) {
								JSONArray array0 = new JSONArray(Data);
								for (int i = 0; i < array0.length(); i++) {
									JSONObject objc1 = array0.getJSONObject(i);
									String ID = objc1.optString("ID", "");
									String Name = objc1.optString("Name", "");
									String Img = objc1.optString("Himg", "");
									String Title = objc1.optString("Title", "");
									String BeGood = objc1.optString("BeGood", "");
									String Score = objc1.optString("Score", "");
									String Remark = objc1.optString("Remark", "");
									String HName = objc1.optString("HName", "");
									String Hits = objc1.optString("Hits", "");
									String KsName = objc1.optString("KsName", "");
									DoctorBean bean = new DoctorBean();
									bean.setId(ID);
									bean.setName(Name);
									bean.setImg(Img);
									// The adapter reads fields by slot, not by name: Title goes to
									// 1, Score to 2, BeGood to 3, Remark to 4, hospital name to 5,
									// hits to 6 and department name to 7.
									bean.setAttribute1(Title);
									bean.setAttribute2(Score);
									bean.setAttribute3(BeGood);
									bean.setAttribute4(Remark);
									bean.setAttribute5(HName);
									bean.setAttribute6(Hits);
									bean.setAttribute7(KsName);
									list.add(bean);
								}
								// For example, 10 rows leaves more pages possible and 7 rows marks
								// the end. If the last page holds exactly 10, the next load-more
								// returns 0 rows and only then sets the flag.
								if(array0.length()<10){
									islast = true;
								}
								// The page advances once it has arrived. For example, loading page
								// 2 sets mypage to 3.
								if (mytype == 2) {
									mypage ++;
								}
								adp.notifyDataSetChanged();
								loading_view.setVisibility(View.GONE);
							} else {
								// A non-success Status only brings up the retry view on the first
								// load. A refresh or load-more has already been finished above and
								// shows nothing more.
								adp.notifyDataSetChanged();
								if (mytype == 0) {
									setLoadingagainshow();
								}
							}
						} catch (Exception e) {
							adp.notifyDataSetChanged();
							if (mytype == 0) {
								setLoadingagainshow();
							}
						}
					}
				});
			}

			@Override
			public void onFailure(String request) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On a network failure, the first load shows the retry view. The other
						// modes show a toast and stop their own refresh or load-more animation.
						if (mytype == 0) {
							setLoadingagainshow();
						} else {
							if (mytype == 1) {
								toastString("数据刷新失败！");
								refreshLayout.finishRefresh();
							} else {
								toastString("数据加载失败！");
								refreshLayout.finishLoadMore();
							}
						}

					}
				});
			}
		});
	}

	private void setLoadingshow() {
		// The overlay covers the list with only the "loading" text shown.
		loading_view.setVisibility(View.VISIBLE);
		fail_view.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
	}

	private void setLoadingagainshow() {
		// Same overlay, but with the failure view, whose retry label restarts the first load.
		loading_view.setVisibility(View.VISIBLE);
		fail_view.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loading_again:
			// Retry repeats the first load from page 1, which shows the loading overlay again.
			getdata(0, hosid,ksid,1);
			break;
		}
	}
}
