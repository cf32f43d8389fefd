/*
 * Lists the medicines of one department, whose id arrives in the "myid" extra, fetched ten per
 * page from Api.MEDICINE_LISTBYKS. getdata runs in three modes: 0 for the first load or retry with
 * the loading overlay, 1 for pull-to-refresh, and 2 for load-more. Modes 0 and 1 clear the list
 * and reset paging; mode 2 appends. mypage and islaste carry paging state between calls.
 */
package com.tormelin.qianyizaixian.aty;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.adp.WenYaoYaoListAdp;
import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.bean.MainBean;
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

public class WenYaoYaoListAty extends BaseActivity implements View.OnClickListener{

	private ListView listview;
	private ArrayList<MainBean> list_main = new ArrayList<MainBean>();
	private WenYaoYaoListAdp adp;
	private SmartRefreshLayout refreshLayout;
	private TextView loading_again,loading;
	private View loading_view,fail_view;
	/**
	 * Next page to request. It starts at 2 because the first load fetches page 1, and it is reset
	 * to 2 whenever the list restarts.
	 */
	private int mypage = 2;//当前页
	/**
	 * Set when a page returns fewer than ten items. For example, 23 items come back as pages of
	 * 10, 10 and 3, and the third sets it.
	 */
	private boolean islaste = false;//是否加载至最后一页
	private String myid = "";//传递过来的科室id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wenyaoyaolistaty);
	
		// The intent must carry extras; "myid" is sent as the department id on every request.
		this.myid = this.getIntent().getExtras().getString("myid");
		TextView title_name = (TextView)this.findViewById(R.id.title_name);
		title_name.setText("药品列表");
		loading_again = (TextView)findViewById(R.id.loading_again);
		loading = (TextView)findViewById(R.id.loading);
		loading_view = findViewById(R.id.loading_view);
		fail_view = findViewById(R.id.loading_fail);
		listview = (ListView)this.findViewById(R.id.list);
		loading_again.setOnClickListener(this);
		adp = new WenYaoYaoListAdp(list_main, this);
		listview.setAdapter(adp);
		getdata(0, 1);
		
		initDatas();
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
	
	private void initDatas(){
        refreshLayout = (SmartRefreshLayout)this.findViewById(R.id.refrshlayout);
        refreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
            	getdata(1,1);
            }
        });
        // Load-more is switched off, so the listener below runs only if it is enabled again.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                Log.v("refreshLayout","加载");
                Toast.makeText(WenYaoYaoListAty.this,"加载",Toast.LENGTH_SHORT).show();
                // Once the last page is known, no request is made and the footer is ended at once.
                if (islaste) {
					toastString("已经是最后一页了！");
					refreshLayout.finishLoadMore();
				}else {
					getdata(2,mypage);
				}
            }
        });
	}

	/**
	 * page is the page number sent; mytype picks the overlay, refresh or load-more handling.
	 */
	private void getdata(final int mytype,int page){
		String url = Api.MEDICINE_LISTBYKS;
		if (mytype==0) {
			setLoadingshow();
		}
		MyOkhttpUtils http = new MyOkhttpUtils();
		Map<String, String> map = new HashMap<>();
		map.put("ksid", myid);
		map.put("page", page+"");
		// The page size of 10 matches the fewer-than-ten test that detects the last page.
		map.put("pagesize", "10");
		
		http.post(url, map, new MyCallback() {
			
			@Override
			public void onFailure(String request) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (mytype==0) {
							setLoadingagainshow();
						}else if(mytype==1){
							toastString("数据刷新失败！");
							refreshLayout.finishRefresh();
						}else {
							toastString("数据加载失败！");
							refreshLayout.finishLoadMore();
						}
					}
				});
			}
			
			@Override
			public void onSucceed(String json) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						System.out.println("mybody===" + json);
	
						// The list is cleared before parsing, so in modes 0 and 1 a failed reply
						// leaves it empty.
						if (mytype==0) {
							mypage=2;
							list_main.clear();
							islaste = false;
						}else if(mytype==1){
							mypage = 2;
							list_main.clear();
							islaste = false;
							refreshLayout.finishRefresh();
						}else {
							// Load-more keeps the existing items and only ends its footer here.
							refreshLayout.finishLoadMore();
						}
						
						try {
							JSONObject objc0 = new JSONObject(json);
							String Status = objc0.optString("Status", "");
							// Data is expected to be a JSON array; a missing Data parses as an
							// empty one.
							String Data = objc0.optString("Data", "[]");
	
							if (Status.equals("1")) {
								
								JSONArray array0 = new JSONArray(Data);
								for (int i = 0; i < array0.length(); i++) {
									JSONObject objc1 = array0.getJSONObject(i);
									
									String ID = objc1.optString("id", "");
									String Name = objc1.optString("name", "");
									String Img = objc1.optString("pics", "");
									String function = objc1.optString("function", "");

									MainBean bean = new MainBean();
									bean.setAtcid(ID);
									bean.setTitle(Name);
									bean.setContent(function);
									bean.setImg(Img);
									list_main.add(bean);
								}

								// A final page of exactly ten items leaves islaste false, so the
								// next load-more returns an empty page and sets it then.
								if (array0.length() < 10) {
									islaste = true;
								}
								// The page counter advances only once a load-more page has arrived.
								if (mytype==2) {
									mypage = mypage+1;
								}
								adp.notifyDataSetChanged();
								loading_view.setVisibility(View.GONE);
	
							} else {
								System.out.println("加载失败1");
								// Errors in refresh or load-more show no message; only the first
								// load shows the retry view.
								adp.notifyDataSetChanged();
								if (mytype==0) {
									setLoadingagainshow();
								}
							}
	
						} catch (Exception e) {
							System.out.println("加载失败2==" + e);
							// The adapter is refreshed even on a parse error, since the list may
							// already have been cleared.
							adp.notifyDataSetChanged();
							if (mytype==0) {
								setLoadingagainshow();
							}
						}
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Retry restarts from page 1 as a first load.
		if (v.getId()==R.id.loading_again) {
			getdata(0, 1);
		}
	}
	
}
