/*
 * Lists the logged-in user's followed doctors from Api.USERATTENTION_LIST in pages of 10, with
 * SmartRefreshLayout pull-to-refresh and load-more. onCreate reads user_id from the "login"
 * preferences and either starts the first load or shows the login prompt. In getdata, mytype (0
 * first load, 1 refresh, 3 load more) decides whether the shared list is cleared, which refresh
 * animation is ended and how a failure is reported. mypage and islast are paging state shared by
 * the listeners and the reply handler.
 */
package com.tormelin.qianyizaixian.aty;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.adp.DoctorAdp;
import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.api.ConstantSMS;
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

public class MySCAty extends BaseActivity implements View.OnClickListener{
	private ListView doctor_list;
	private View loading_view, fail_view;
	private TextView loading, loading_again,logon;
	private SmartRefreshLayout refreshLayout;
	/**
	 * The page a load more will request. It starts at 2 because the first load and refresh fetch
	 * page 1; refresh resets it to 2 and each successful load more adds one.
	 */
	private int mypage=2;
	private String user_id="";
	private ArrayList<DoctorBean> list=new ArrayList<DoctorBean>(); 
	private DoctorAdp adp;
	/**
	 * Set when a page returns fewer than 10 rows; from then on load more only shows a toast
	 * instead of sending a request, until a first load or refresh clears it.
	 */
	private boolean islast=false;
	private View logon_p;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysc);
		TextView title_name=(TextView)findViewById(R.id.title_name);
		title_name.setText("我的收藏");
		findID();
		
		SharedPreferences mypreference =getSharedPreferences("login", Context.MODE_PRIVATE);
		// The listeners set up here read user_id only when they fire, so it is fine that user_id
		// is read after them.
		init();
		// If no user_id was stored, "0" is sent.
		user_id=mypreference.getString("user_id", "0");
		 adp = new DoctorAdp(list,  MySCAty.this,"1");
		doctor_list.setAdapter(adp);
		// A request is made only when logged in; otherwise the overlay is hidden and only the
		// login prompt shows.
		if(ConstantSMS.getInstance().islogin(this)){
			logon_p.setVisibility(View.GONE);
			loading_view.setVisibility(View.VISIBLE);
			getdata(0,1);
		}else{
			logon_p.setVisibility(View.VISIBLE);
			loading_view.setVisibility(View.GONE);
		}		
	}
	private void findID() {
		refreshLayout =(SmartRefreshLayout) findViewById(R.id.refrshlayout);
		logon=(TextView)findViewById(R.id.logon);
		logon_p=findViewById(R.id.logon_p);
		logon.setOnClickListener(this);
		doctor_list = (ListView) findViewById(R.id.doctor_list);
		loading_again = (TextView) findViewById(R.id.loading_again);
		loading = (TextView) findViewById(R.id.loading);
		loading_view = findViewById(R.id.loading_view);
		fail_view = findViewById(R.id.loading_fail);
		loading_again.setOnClickListener(this);
	}
	private void init() {
		refreshLayout.setRefreshHeader(new ClassicsHeader(this));
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
					getdata(1,1);
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
					// Example: a first load returns 10 rows, so islast stays false and mypage is
					// 2. A load more then returns 4 rows, which sets islast and moves mypage to 3.
					// The next pull only shows load_last.
					if(islast){
						Toast.makeText(MySCAty.this, getString(R.string.load_last), Toast.LENGTH_SHORT).show();
						refreshLayout.finishLoadMore();
					}else{
						getdata(3,mypage);
					}
			}
		});
	}

	/**
	 * @param mytype 刷新类型 0首次加载 1刷新 3加载数据
	 * @param page 页数
	 */
	private void getdata(final int mytype, int page){
		String url = Api.USERATTENTION_LIST;
		// Only the first load uses the overlay; refresh and load more rely on the layout's own
		// header and footer.
		if(mytype==0)setLoadingshow();

		MyOkhttpUtils http = new MyOkhttpUtils();
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", user_id);
		map.put("page", page+"");
		map.put("pagesize","10");
		http.post(url, map, new MyCallback() {
			
			@Override
			public void onSucceed(final String json) {
				MySCAty.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						System.out.println("mybody===" + json);
						// For the first load and refresh, the list is cleared as soon as any reply
						// arrives, before Status is checked. Load more keeps the existing rows and
						// only ends its footer animation.
						if(mytype==0){
							list.clear();
							islast=false;
						}else if(mytype==1){
							list.clear();
							mypage=2;
							islast=false;
							refreshLayout.finishRefresh();
						}else{
							refreshLayout.finishLoadMore();
						}
						try {
							JSONObject root = new JSONObject(json);
							String Status = root.optString("Status", "");
							String Data = root.optString("Data", "[]");
							if (Status.equals("1")) {
								JSONArray dataArray = new JSONArray(Data);
								for (int i = 0; i < dataArray.length(); i++) {
									JSONObject item = dataArray.getJSONObject(i);
									// Missing fields become "". The seven attribute slots get
									// Title, Score, BeGood, Remark, HName, Hits and KsName in that
									// order, the same slots that SearchDoctorAty fills.
									String ID = item.optString("ID", "");
									String Name = item.optString("Name", "");
									String Img = item.optString("Himg", "");
									String Title = item.optString("Title", "");
									String BeGood = item.optString("BeGood", "");
									String Score = item.optString("Score", "");
									String Remark = item.optString("Remark", "");
									String HName = item.optString("HName", "");
									String Hits = item.optString("Hits", "");
									String KsName = item.optString("KsName", "");
									
									DoctorBean bean=new DoctorBean();
									bean.setId(ID);
									bean.setName(Name);
									bean.setImg(Img);
									bean.setAttribute1(Title);
									bean.setAttribute2(Score);
									bean.setAttribute3(BeGood);
									bean.setAttribute4(Remark);
									bean.setAttribute5(HName);
									bean.setAttribute6(Hits);
									bean.setAttribute7(KsName);
									list.add(bean);
								}
								// The 10 here must match the pagesize sent in the request; a short
								// page means the server has no more rows.
								if(dataArray.length()<10){
									islast=true;
								}
								// The page advances only once a load-more page has arrived.
								if(mytype==3)mypage++;
								adp.notifyDataSetChanged();
								// Any successful reply hides the overlay, which matters only after
								// the first load, because only that path shows it.
								loading_view.setVisibility(View.GONE);
							} else {
								// A failed load-more leaves the list as it was, a failed refresh shows
								// it emptied; only the first load switches to the retry view.
								adp.notifyDataSetChanged();
								if(mytype==0)setLoadingagainshow();
							}
						} catch (Exception e) {
							adp.notifyDataSetChanged();
							if(mytype==0)setLoadingagainshow();
						}
					}
				});
			}
			@Override
			public void onFailure(String request) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// A network failure never touches the list. The first load switches to the
						// retry view, while refresh and load more show a toast and end their
						// animation so the layout is not left spinning.
						if(mytype==0)setLoadingagainshow();
						else if(mytype==1){
							toastString("数据刷新失败！");
							refreshLayout.finishRefresh();
						}else{
							toastString("数据加载失败！");
							refreshLayout.finishLoadMore();
						}
					}
				});
			}
		});
	
	}
	/** 显示正在加载界面 **/
	private void setLoadingshow() {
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

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.logon) {
			Intent intent_logon = new Intent(MySCAty.this,LoginAty.class);
			startActivity(intent_logon);
		}
		if (id == R.id.loading_again){
			// Retry restarts from page 1 as a first load, which brings the overlay back.
			getdata(0,1);
		}
	}
	@Override
	public void onResume() {
		// Only the login prompt is updated here. No request is started and user_id is not read
		// again, so it keeps the value read in onCreate.
		if(ConstantSMS.getInstance().islogin(this)){
			logon_p.setVisibility(View.GONE);
		}else{
			logon_p.setVisibility(View.VISIBLE);
		}
		super.onResume();
	}
	@Override
	public void toastString(String str) {
		// Shows each message as a short toast on this activity.
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
}
