/*
 * Shows a screen of departments, category tabs and a medicine grid, all filled from one post to
 * Api.MEDICINE_INDEX. onCreate binds three adapters to lists kept in fields, then getdata parses
 * the response on the UI thread and refills those lists in place. The first seven departments and
 * a trailing "更多" tile go to the top grid. Each category with its medicines goes to the horizontal
 * tabs, and the first category's medicines fill the lower grid. The static aty holds the live
 * instance from onCreate until onDestroy, and setlist, from WYNotif, swaps the medicine grid's
 * adapter.
 */
package com.tormelin.qianyizaixian.aty;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.adp.RecycleAdp;
import com.tormelin.qianyizaixian.adp.WYAdp;
import com.tormelin.qianyizaixian.adp.WYGrdAdp;
import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.bean.CategoryBean;
import com.tormelin.qianyizaixian.bean.MainBean;
import com.tormelin.qianyizaixian.bean.MainGrdBean;
import com.tormelin.qianyizaixian.myinterface.MyCallback;
import com.tormelin.qianyizaixian.myinterface.WYNotif;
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

public class WenYaoAty extends FragmentActivity implements View.OnClickListener, WYNotif {

	/**
	 * Tiles shown in grd_main: at most seven departments plus the "更多" tile, rebuilt on each
	 * successful response.
	 */
	private ArrayList<MainGrdBean> list = new ArrayList<>();
	/**
	 * Every department from the response, handed to WYAdp next to the shortened list.
	 */
	private ArrayList<MainGrdBean> list_all = new ArrayList<>();
	private WYAdp adp;
	private GridView grd_main, grd_yao;
	private TextView loading_again, loading;
	private View loading_view, fail_view;
	private SmartRefreshLayout refreshLayout;
	private WYGrdAdp adp_y;
	/**
	 * Medicines of the chosen category. It is replaced by reference in getdata, so any adapter
	 * built on the old list must be rebuilt.
	 */
	private ArrayList<MainBean> list_main = new ArrayList<>();
	/**
	 * Current instance while it exists; set in onCreate and cleared in onDestroy.
	 */
	public static WenYaoAty aty;
	private RecycleAdp recycleadp;
	/**
	 * Categories for the horizontal RecyclerView; each bean carries its own medicine list.
	 */
	private ArrayList<CategoryBean> titles = new ArrayList<>();
	private RecyclerView recyclerView;

	/**
	 * A public method taking a View, the signature a layout onClick attribute needs; it just
	 * closes the screen.
	 */
	public void onBack(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wenyao);
		grd_yao = (GridView) findViewById(R.id.grd_yao);
		grd_main = (GridView) findViewById(R.id.grd_main);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		aty = this;
		TextView titleName = (TextView) this.findViewById(R.id.title_name);
		titleName.setText("寻医问药");

		// Bound first to the empty list_main; getdata replaces this adapter once categories
		// arrive.
		adp_y = new WYGrdAdp(list_main, this, this);
		grd_yao.setAdapter(adp_y);

		recycleadp = new RecycleAdp(titles, this, this);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		// Orientation is set after the manager is attached; the list then scrolls sideways as a
		// tab strip.
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setAdapter(recycleadp);

		loading_again = (TextView) findViewById(R.id.loading_again);
		loading = (TextView) findViewById(R.id.loading);
		loading_view = findViewById(R.id.loading_view);
		fail_view = findViewById(R.id.loading_fail);
		loading_again.setOnClickListener(this);
		adp = new WYAdp(list, list_all, this, this);
		grd_main.setAdapter(adp);
		// Both type 0 paths leave refreshLayout untouched, so loading before initDatas assigns it
		// works.
		getdata(0);
		initDatas();
	}

	/**
	 * Loading overlay with the loading text and the failure view hidden.
	 */
	private void setLoadingshow() {
		loading_view.setVisibility(View.VISIBLE);
		fail_view.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
	}

	/**
	 * Same overlay showing the retry view instead of the loading text.
	 */
	private void setLoadingagainshow() {
		loading_view.setVisibility(View.VISIBLE);
		fail_view.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
	}

	/**
	 * type 0 is the first load or a retry and drives the overlay. Any other value comes from
	 * pull-to-refresh and ends the refresh header instead. The request carries an empty parameter
	 * map.
	 */
	private void getdata(int type) {
		String url = Api.MEDICINE_INDEX;
		if (type == 0) {
			setLoadingshow();
		}
		System.out.println("url===" + url);
		Map<String, String> map = new HashMap<String, String>();
		MyOkhttpUtils http = new MyOkhttpUtils();
		http.post(url ,map,new MyCallback() {

			@Override
			public void onFailure(String request) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (type == 0) {
							setLoadingagainshow();
						} else {
							refreshLayout.finishRefresh();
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
						// The refresh header is ended as soon as a reply arrives, before parsing,
						// so a parse error cannot leave it spinning.
						if (type != 0) {
							refreshLayout.finishRefresh();
						}
						try {
							JSONObject objc0 = new JSONObject(json);
							// Only the string "1" counts as success; a missing Status yields ""
							// and takes the failure branch.
							String Status = objc0.optString("Status", "");
							String Data = objc0.optString("Data", "{}");
							if (Status.equals("1")) {
								JSONObject object_Data = new JSONObject(Data);

								String ks_list = object_Data.optString("ks_list", "[]");
								
								// The lists are cleared only after Status is "1", so a refresh
								// replaces the old data. A failed status leaves the old data
								// shown.
								list_all.clear();
								list.clear();
								titles.clear();
								list_main.clear();
								
								JSONArray array_ks_list = new JSONArray(ks_list);
								for (int i = 0; i < array_ks_list.length(); i++) {
									JSONObject objc1 = array_ks_list.getJSONObject(i);

									String ksid = objc1.optString("ks_id", "0");
									String ksname = objc1.optString("ks_name", "0");
									String img = objc1.optString("pic_url", "0");

									MainGrdBean maingrdbean = new MainGrdBean();
									maingrdbean.setId(ksid);
									maingrdbean.setTitle(ksname);
									maingrdbean.setImg(img);
									maingrdbean.setType("1");

									// Only indexes 0 to 6 enter the short list. For example, 10
									// departments give 7 tiles plus "更多" in list and all 10 in
									// list_all; 3 departments give 3 plus "更多".
									if (i < 7) {
										list.add(maingrdbean);
									}
									list_all.add(maingrdbean);
								}

								// The "更多" tile, of type "2" to tell it from department tiles of
								// type "1", is appended even when no departments came back.
								MainGrdBean maingrdbean = new MainGrdBean();
								maingrdbean.setId("0");
								maingrdbean.setTitle("更多");
								maingrdbean.setType("2");
								list.add(maingrdbean);

								adp.notifyDataSetChanged();
								
								
								
								
								String category_List = object_Data.optString("category_List", "[]");
								
								JSONArray array_category_List = new JSONArray(category_List);
								for (int i = 0; i < array_category_List.length(); i++) {
									JSONObject object_category = array_category_List.getJSONObject(i);
									String category_id = object_category.optString("category_id", "");
									String category_name = object_category.optString("category_name", "");
									String med_list = object_category.optString("med_list", "[]");
									
									CategoryBean categorybean = new CategoryBean();
									categorybean.setCategory_id(category_id);
									categorybean.setCategory_name(category_name);
									
									JSONArray array_med_list = new JSONArray(med_list);
									// Each category gets a new list, stored on its bean so another
									// tab can show it later.
									ArrayList<MainBean> list_main0 = new ArrayList<MainBean>();
									for (int j = 0; j < array_med_list.length(); j++) {
										JSONObject object_med_list = array_med_list.getJSONObject(j);
										String id = object_med_list.optString("id", "");
										String name = object_med_list.optString("name", "");
										String pics = object_med_list.optString("pics", "");
										
										MainBean bean_med_list = new MainBean();
										bean_med_list.setImg(pics);
										bean_med_list.setTitle(name);
										bean_med_list.setAtcid(id);
										list_main0.add(bean_med_list);
										System.out.println("list_main======:"+name+":"+id);
									}
									categorybean.setMed_list(list_main0);
									
									// The first category is marked chosen and its list becomes
									// list_main. With no categories, list_main stays the cleared,
									// empty list.
									if (i==0) {
										categorybean.setIschoose(true);
										list_main = list_main0;
										System.out.println("list_main======size:"+list_main.size());
									}
									titles.add(categorybean);
								}
								
								recycleadp.notifyDataSetChanged();
								// A new adapter is needed because list_main now points to a
								// different list than the one adp_y was built on.
								adp_y = new WYGrdAdp(list_main, WenYaoAty.this,
										WenYaoAty.this);
								grd_yao.setAdapter(adp_y);

								// The overlay is hidden only here, after both parts parsed.
								loading_view.setVisibility(View.GONE);

							} else {
								System.out.println("加载失败1");
								// On a failed status, a first load offers retry and a refresh only
								// ends its header.
								if (type == 0) {
									setLoadingagainshow();
								} else {
									refreshLayout.finishRefresh();
								}
							}

						} catch (Exception e) {
							// A malformed body after the lists were cleared can leave them partly
							// filled; the grids are told so.
							System.out.println("加载失败2==" + e);
							adp.notifyDataSetChanged();
							recycleadp.notifyDataSetChanged();
							adp_y.notifyDataSetChanged();

							if (type == 0) {
								setLoadingagainshow();
							} else {
								refreshLayout.finishRefresh();
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Sets up pull-to-refresh, which reloads with type 1. Load-more is switched off below, so its
	 * listener only toasts and ends the footer.
	 */
	private void initDatas() {
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refrshlayout);
		refreshLayout.setEnableLoadMoreWhenContentNotFull(true);
		refreshLayout.setRefreshHeader(new ClassicsHeader(this));
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				getdata(1);
			}
		});
		refreshLayout.setEnableLoadMore(false);
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
				Log.v("refreshLayout", "加载");
				Toast.makeText(WenYaoAty.this, "加载", Toast.LENGTH_SHORT).show();

				refreshLayout.finishLoadMore();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The retry text reloads as a first load, with the overlay shown again.
		if (v.getId() == R.id.loading_again) {
			getdata(0);
		}
	}

	/**
	 * Opens the medicine database screen; the View parameter fits a layout onClick binding.
	 */
	public void toyaodb(View view) {
		Intent intent = new Intent(this, YiYaoDBAty.class);
		startActivity(intent);
	}

	/**
	 * Points the medicine grid at a new adapter over the passed list; the list_main field is not
	 * changed.
	 */
	@Override
	public void setlist(ArrayList<MainBean> list_main) {
		adp_y = new WYGrdAdp(list_main, this, this);
		grd_yao.setAdapter(adp_y);
	}

	@Override
	protected void onDestroy() {
		// Drops the static reference before the activity is destroyed.
		aty = null;
		super.onDestroy();
	}

}
