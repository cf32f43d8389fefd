/*
 * Shows a paged list of reviews for one doctor, chosen by the "doctor_id" extra, with
 * pull-to-refresh and load-more. Every load goes through getdata(mytype, page): mytype 0 is the
 * first load or a retry and shows a full-screen loading view, 1 is a refresh, and 2 is a load
 * more. The network reply is applied on the UI thread. The shared list backs CommentAdp, mypage
 * holds the next page to fetch, and islaste stops further load-more once a page returns fewer than
 * 10 reviews.
 */
package com.tormelin.qianyizaixian.aty;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.adp.CommentAdp;
import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.bean.CommentBean;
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

public class CommentAty extends BaseActivity implements View.OnClickListener{
	private TextView loading,loading_again;
	private View loading_view,fail_view;
	private ListView mylistview;
	/**
	 * Types 0 and 1 clear it and reload from page 1; type 2 appends to it.
	 */
	private ArrayList<CommentBean> list=new ArrayList<>();
	private CommentAdp adp;
	private SmartRefreshLayout refreshLayout;
	/**
	 * Starts at 2 because the first load and refresh always request page 1; both reset it to 2.
	 */
	private int mypage=2;
	private TextView title_name;
	private String doctor_id="0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		findId();
		init();
		// Read before the first request, so every request sends the real doctor id.
		doctor_id=getIntent().getExtras().getString("doctor_id");
		adp=new CommentAdp(list, this);
		mylistview.setAdapter(adp);
		getdata(0, 1);
	}

	private void findId() {
		title_name=(TextView) findViewById(R.id.title_name);
		title_name.setText("评论");
		mylistview=(ListView) findViewById(R.id.list);
		loading_again=(TextView) findViewById(R.id.loading_again);
		loading=(TextView) findViewById(R.id.loading);
		loading_view=findViewById(R.id.loading_view);
		fail_view=findViewById(R.id.loading_fail);
		loading_again.setOnClickListener(this);
	}
	//初始化刷新控件
	private boolean islaste=false;
	private void init() {
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refrshlayout);
		// Load more can be triggered even while the list is shorter than the screen.
		refreshLayout.setEnableLoadMoreWhenContentNotFull(true);//设置了自动内容不满时上拉刷新
		refreshLayout.setRefreshHeader(new ClassicsHeader(this));
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				getdata(1, 1);				
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {

			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
				// Past the last page no request is made, so the load indicator is closed here.
				if(islaste){
					toastString("已经是最后一页了！");
					refreshLayout.finishLoadMore();
				}else{
					getdata(2, mypage);	
				}
			}
		});
	}
	private void setLoadingshow(){
		loading_view.setVisibility(View.VISIBLE);
		fail_view.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
	}
	private void setLoadingagainshow(){
		loading_view.setVisibility(View.VISIBLE);
		fail_view.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
	}
	/**
	 * mytype picks the reset and failure handling; page is the 1-based page sent with a fixed page
	 * size of 10 and user_id "0".
	 */
	private void getdata(final int mytype,int page){
		if (mytype==0) {
			setLoadingshow();
		}
		String url= Api.DOCTOR_IMINFOANDESTIMATE;
		MyOkhttpUtils http=new MyOkhttpUtils();
		Map<String, String> map=new HashMap<String, String>();
		map.put("page", String.valueOf(page));
		map.put("pagesize", "10");
		map.put("doctor_id",doctor_id);
		map.put("user_id", "0");
		http.post(url, map, new MyCallback() {
			
			@Override
			public void onSucceed(final String json) {
				// All list and view changes are posted to the UI thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						System.out.println("mybody==="+json);
						// The reset runs on every successful reply before parsing, so it happens
						// even when the status is not "1".
						if (mytype==0) {
							islaste=false;
							mypage=2;
							list.clear();
						}else if (mytype==1) {
							islaste=false;
							mypage=2;
							list.clear();
							refreshLayout.finishRefresh();
						}else {
							refreshLayout.finishLoadMore();
						}
						try {
							JSONObject objc0=new JSONObject(json);
							String Status = objc0.optString("Status","");
							String Data = objc0.optString("Data","{}");
							// Only status "1" adds rows; a missing Data or EstimateList parses as
							// empty, which adds none.
							if (Status.equals("1")) {
								JSONObject objc_data=new JSONObject(Data);
								String EstimateList=objc_data.optString("EstimateList", "[]");
								JSONArray array0=new JSONArray(EstimateList);
								for (int i = 0; i < array0.length(); i++) {
									JSONObject objc1=array0.getJSONObject(i);
									String ID=objc1.optString("UserID", "");
									String Name=objc1.optString("UserName", "");
									String Content=objc1.optString("Content", "");
									// A review without a score is shown with 5.
									double Rating=objc1.optDouble("Score", 5);
									String Time=objc1.optString("Date", "");
									 
									CommentBean bean=new CommentBean();
									bean.setId(ID);
									bean.setName(Name);
									bean.setContent(Content);
									bean.setRating(Rating);
									bean.setTime(Time);
									list.add(bean);
								}
								// A page of 7 sets islaste; a final page of exactly 10 does not,
								// so one more load more returns 0 rows before it stops.
								if (array0.length()<10) {
									islaste=true;
								}
								// The page advances only once a load-more page has arrived.
								if (mytype==2) {
									// E.g. the first load fetches page 1, load more asks for page
									// 2 and moves mypage to 3; a failed load more asks for page 2
									// again.
									mypage++;
								}
								adp.notifyDataSetChanged();
								// The loading overlay hides only after a successful parse.
								loading_view.setVisibility(View.GONE);
							}else {
								System.out.println("加载失败1");
								// Only the first load switches to the retry view; a failed load more
								// leaves the list as is, a failed refresh shows it emptied.
								adp.notifyDataSetChanged();
								if (mytype==0) {
									setLoadingagainshow();
								}
							}
						}catch (Exception e) {
							// A parse error is handled the same way as a status other than "1".
							System.out.println("加载失败2=="+e);
							adp.notifyDataSetChanged();
							if (mytype==0) {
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
						// On a network failure the list is not touched: the first load shows the
						// retry view, refresh and load more show a toast and close their
						// indicator.
						if (mytype==0) {
							setLoadingagainshow();
						}else if (mytype==1) {
							toastString("数据刷新失败！");
							refreshLayout.finishRefresh();
						}else {
							toastString("数据加载失败！");
							refreshLayout.finishLoadMore();
						}
					}
				});
			}
		});
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loading_again:
			// A retry starts again from page 1 with the loading view.
			getdata(0, 1);
			break;

		default:
			break;
		}
	}
}
