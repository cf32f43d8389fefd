/*
 * Shows a home screen that loads one JSON payload from Api.BANNER_INDEX and splits it into a
 * banner caption, a list of articles shown through Tab1ArticleAdp and a grid of sections shown
 * through GridAdp. onCreate binds the views and adapters, wires pull-to-refresh and starts the
 * first load. getdata then refills the three shared lists in place on the UI thread and notifies
 * both adapters. A full-screen loading overlay covers the first load and any retry, while a
 * pull-to-refresh load uses only the refresh header. Clicks on the shortcut views and on the retry
 * text go through onClick.
 */
package com.tormelin.qianyizaixian.aty;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.adp.GridAdp;
import com.tormelin.qianyizaixian.adp.Tab1ArticleAdp;
import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.bean.BannerBean;
import com.tormelin.qianyizaixian.bean.DoctorBean;
import com.tormelin.qianyizaixian.bean.MainGrdBean;
import com.tormelin.qianyizaixian.myinterface.MyCallback;
import com.tormelin.qianyizaixian.utils.MyOkhttpUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tab1Aty extends BaseActivity implements View.OnClickListener {
	/**
	 * loading_view is the overlay covering the page; fail_view and loading are its two inner
	 * states, switched by setLoadingshow and setLoadingagainshow.
	 */
	private View loading_view, fail_view, title_top;
	private View myinquiry, finddoctor, xywy;
	private GridView grd_main;
	/**
	 * Grid items: one per section from the ks array plus a trailing entry of type 2, rebuilt on
	 * each successful load.
	 */
	private ArrayList<MainGrdBean> list = new ArrayList<>();
	/**
	 * Article rows from the bk array, shown by main_list through adp_list.
	 */
	private ArrayList<DoctorBean> doctor_list = new ArrayList<>();
	/**
	 * Banner entries: name goes to BannerType and value to ArticleID; only the first entry's
	 * caption reaches the screen.
	 */
	private ArrayList<BannerBean> banner_list = new ArrayList<>();
	private GridAdp adp;
	private ListView main_list;
	private Tab1ArticleAdp adp_list;
	private TextView loading, loading_again, banner_text;
	private SmartRefreshLayout refreshLayout;

	/**
	 * Looks the platform dimension up by name; if it is not found the identifier is 0 and the
	 * height stays 0 pixels.
	 */
	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab1_main);


		title_top = findViewById(R.id.title_top);
		// Sizes the title spacer to the status bar height. The params object is edited directly
		// during onCreate, before the view is first measured.
		ViewGroup.LayoutParams layoutParams = title_top.getLayoutParams();
				layoutParams.height = getStatusBarHeight();
		myinquiry = findViewById(R.id.myinquiry);
		finddoctor = findViewById(R.id.finddoctor);
		xywy = findViewById(R.id.xywy);
		grd_main = (GridView) findViewById(R.id.grd_main);
		banner_text = (TextView) findViewById(R.id.banner_text);
		main_list = (ListView) findViewById(R.id.main_list);
		loading_again = (TextView) findViewById(R.id.loading_again);
		loading = (TextView) findViewById(R.id.loading);
		loading_view = findViewById(R.id.loading_view);
		fail_view = findViewById(R.id.loading_fail);
		loading_again.setOnClickListener(this);
		myinquiry.setOnClickListener(this);
		finddoctor.setOnClickListener(this);
		xywy.setOnClickListener(this);

		// The article adapter is bound before the first request, so the list view already has an
		// adapter when results arrive.
		adp_list = new Tab1ArticleAdp(doctor_list, this);
		main_list.setAdapter(adp_list);
		init();
		// Type 0 is the initial load and shows the loading overlay; pull-to-refresh uses type 1.
		getdata(0);
		adp = new GridAdp(list, this, this);
		grd_main.setAdapter(adp);

	}

	private void init() {
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refrshlayout);
		refreshLayout.setEnableLoadMoreWhenContentNotFull(true);
		refreshLayout.setRefreshHeader(new ClassicsHeader(this));

		//监听下拉刷新
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				getdata(1);

			}
		});
		//监听上拉加载更多
		refreshLayout.setEnableLoadMore(false);
		// Load more is switched off just above, so this handler only toasts and closes the footer
		// if it is ever triggered.
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
				Log.v("refreshLayout", "加载");
				Toast.makeText(Tab1Aty.this, "加载", Toast.LENGTH_SHORT).show();
				refreshLayout.finishLoadMore();
			}
		});
	}

	/**
	 * Overlay in its loading state: loading text shown, failure view hidden.
	 */
	private void setLoadingshow() {
		loading_view.setVisibility(View.VISIBLE);
		fail_view.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
	}

	/**
	 * Overlay in its failure state, exposing the loading_again retry text that onClick handles.
	 */
	private void setLoadingagainshow() {
		loading_view.setVisibility(View.VISIBLE);
		fail_view.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
	}

	/**
	 * Shows the same short toast for whichever view invokes it.
	 */
	@Override
	public void toastT(View v) {
		Toast.makeText(this, "该功能开发中！", Toast.LENGTH_SHORT).show();
	}

	/**
	 * mytype 0 drives the overlay (shown before the request, switched to retry on failure); mytype
	 * 1 only ends the pull-to-refresh animation. Both callback paths move to the UI thread with
	 * runOnUiThread before touching views or the lists behind the adapters.
	 */
	private void getdata(final int mytype) {
		String url = Api.BANNER_INDEX;
		if (mytype == 0) {
			setLoadingshow();
		}

		MyOkhttpUtils http = new MyOkhttpUtils();
		http.get(url, new MyCallback() {

			@Override
			public void onFailure(String request) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (mytype == 0) {
							setLoadingagainshow();
						}
						if (mytype == 1) {
							refreshLayout.finishRefresh();
						}
					}
				});
			}

			@Override
			public void onSucceed(final String json) {
				runOnUiThread(new Runnable() {
					public void run() {
						System.out.println("mybody===" + json);
						// The refresh header is closed first, so it closes even when the body
						// fails to parse or reports a status other than 1.
						if (mytype == 1) {
							refreshLayout.finishRefresh();
						}
						try {
							JSONObject objc0 = new JSONObject(json);
							String Status = objc0.optString("Status", "");
							// Only Status "1" counts as success; a missing Status becomes an empty
							// string and takes the failure branch.
							if (Status.equals("1")) {
								JSONObject objk_bk = objc0.optJSONObject("Data");
								// Each section is read as a string that defaults to "[]", so a
								// missing key yields an empty array rather than an exception.
								String bk = objk_bk.optString("bk", "[]");
								String banner = objk_bk.optString("banner", "[]");
								String ks = objk_bk.optString("ks", "[]");
								JSONArray array_banner = new JSONArray(banner);
								// Cleared before refilling so that a refresh replaces entries
								// instead of appending duplicates.
								banner_list.clear();
								for (int i = 0; i < array_banner.length(); i++) {
									JSONObject objc_banner = array_banner.getJSONObject(i);

									BannerBean bannerBean = new BannerBean();
									bannerBean.setBannerType(objc_banner.optString("name", ""));
									bannerBean.setArticleID(objc_banner.optString("value", ""));
									banner_list.add(bannerBean);
									banner_text.setText(banner_list.get(0).getBannerType());
								}

								JSONArray array0 = new JSONArray(bk);
								doctor_list.clear();
								for (int i = 0; i < array0.length(); i++) {
									JSONObject objc1 = array0.getJSONObject(i);
									// Missing fields fall back to "0", except brief and date,
									// which fall back to an empty string.
									String ID = objc1.optString("ID", "0");
									String doctorname = objc1.optString("doctorname", "0");
									String articlename = objc1.optString("articlename", "0");
									String content = objc1.optString("brief", "");
									String img = objc1.optString("img", "0");
									String hits = objc1.optString("hits", "0");
									String hopitalName = objc1.optString("hopitalName", "0");
									String doctortitle = objc1.optString("doctortitle", "0");
									String date = objc1.optString("date", "");
									// Article fields go into DoctorBean's numbered attribute
									// slots: brief, hits, hospital, doctor title, article name and
									// date in slots 1 to 6.
									DoctorBean Bean = new DoctorBean();
									Bean.setId(ID);
									Bean.setName(doctorname);
									Bean.setImg(img);
									Bean.setAttribute1(content);
									Bean.setAttribute2(hits);
									Bean.setAttribute3(hopitalName);
									Bean.setAttribute4(doctortitle);
									Bean.setAttribute5(articlename);
									Bean.setAttribute6(date);
									doctor_list.add(Bean);
								}
								// The section list is cleared before the ks array is parsed. If
								// that parse throws, the catch below tells the grid and the list.
								list.clear();
								JSONArray array_ks = new JSONArray(ks);
								for (int i = 0; i < array_ks.length(); i++) {
									JSONObject objc1 = array_ks.getJSONObject(i);
									String ksid = objc1.optString("ksid", "0");
									String ksname = objc1.optString("ksname", "0");
									String Img = objc1.optString("Img", "0");
									String Remark = objc1.optString("Remark", "0");
									MainGrdBean bean = new MainGrdBean();
									bean.setTitle(ksname);
									// Type "1" marks a section item, as against the trailing type
									// "2" entry.
									bean.setType("1");
									bean.setText(Remark);
									bean.setId(ksid);
									bean.setImg(Img);
									list.add(bean);
								}

								// A trailing entry of type 2 with no id or image is appended after
								// the sections, so three sections give a grid of four items.
								MainGrdBean bean = new MainGrdBean();
								bean.setTitle("更多");
								bean.setType("2");
								bean.setText("");
								list.add(bean);
								adp.notifyDataSetChanged();
								System.out.println("mybody===" + doctor_list.size());
								adp_list.notifyDataSetChanged();
								// Only the full success path hides the overlay; the other paths
								// leave it up, showing the retry view on a type 0 load.
								loading_view.setVisibility(View.GONE);
							} else {
								System.out.println("加载失败1");
								if (mytype == 0) {
									setLoadingagainshow();
								}
							}
						} catch (Exception ex) {
							// Any parse error lands here. The adapters are notified anyway because
							// the lists may already be cleared or partly refilled when the
							// exception is thrown.
							System.out.println("加载失败2==" + ex);
							adp.notifyDataSetChanged();
							adp_list.notifyDataSetChanged();
							if (mytype == 0) {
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
		int i = v.getId();

		// The checks are separate ifs on the clicked id, and each id matches at most one branch.
		if (i == R.id.myinquiry) {
			Intent intent = new Intent(this, MyInquiry.class);
			startActivity(intent);
		}

		if (i == R.id.finddoctor) {
			Intent intent1 = new Intent(this, FindDoctor.class);
			startActivity(intent1);
		}

		if (i == R.id.xywy) {
			Intent intent = new Intent(this, WenYaoAty.class);
			startActivity(intent);
		}

		// Retry starts a new type 0 load, which puts the overlay back into its loading state.
		if (i == R.id.loading_again) {
			getdata(0);
		}
	}

	/**
	 * Opens doctor search; it takes a View so it can act as a click handler.
	 */
	public void search(View v) {
		Intent intent = new Intent(this, SearchDoctorAty.class);
		startActivity(intent);

	}
}
