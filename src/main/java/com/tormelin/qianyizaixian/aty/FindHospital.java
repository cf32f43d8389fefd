/*
 * Shows a paged list of hospitals that can be narrowed to one area picked in a popup grid. Each
 * request sends the type, the confirmed areacode, the page and a fixed page size of 10. Paging and
 * the end-of-list flag follow the same rules as the doctor list. Area choice keeps two bean lists.
 * The popup ticks entries in the pending copy and records the pending code in areacode_test.
 * Confirm copies the pending state into the confirmed state and reloads in mode 4 behind a
 * progress dialog. Cancel copies the confirmed state back over the pending one.
 */
package com.tormelin.qianyizaixian.aty;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.adp.HospitalAdp;
import com.tormelin.qianyizaixian.adp.WDGridAdp;
import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.bean.HospitalBean;
import com.tormelin.qianyizaixian.bean.KSJBBean;
import com.tormelin.qianyizaixian.myinterface.MyCallback;
import com.tormelin.qianyizaixian.myinterface.WdClickListen;
import com.tormelin.qianyizaixian.utils.AddrUtils;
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

public class FindHospital extends BaseActivity implements View.OnClickListener{
	private ListView hospital_list;
	private HospitalAdp adp;
	private ArrayList<HospitalBean> list = new ArrayList<HospitalBean>();
	private SmartRefreshLayout refreshLayout;
	/**
	 * The next page for load-more. It is reset to 2 whenever page 1 is reloaded in mode 0, 1 or 4.
	 */
	private int mypage = 2;
	private  View loading_view ,fail_view;
	private TextView loading_again,loading;
	/**
	 * True once a page returns fewer than 10 rows. Load-more then only shows a toast.
	 */
	private boolean islaste = false;
	/**
	 * Shown only for mode 4, the reload after a filter change, and dismissed on both success and
	 * failure.
	 */
	private ProgressDialog dialog;
	/**
	 * areacode is the confirmed area that is sent to the server. areacode_test is the choice
	 * pending in the popup, set to "0" when its tick is removed. In the shown code, type is only
	 * ever "all".
	 */
	private  String type = "all",areacode = "0",areacode_test = "0";
	private TextView title_name,hos_cx_qy,hos_cx_cx;
	/**
	 * The view the area popup drops down beneath.
	 */
	private View hos_cx_p;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_hospital);
		findId();
		init();
		dialog = new ProgressDialog(this);
		dialog.setMessage("数据加载中...");
		// Both lists come from the same call but are separate instances. The popup edits list1_1;
		// confirm copies it into list1, cancel copies list1 back into it.
		KSJBBean_list1 = AddrUtils.getInstanse(this).getCitSet("1", 2);
		KSJBBean_list1_1=  AddrUtils.getInstanse(this).getCitSet("1", 2);
		adp = new HospitalAdp(list, this);
		hospital_list.setAdapter(adp);
		// The first load asks for page 1 with area "0".
		getdata(0, 1);
	}
	
	private void findId(){
		hospital_list = (ListView)findViewById(R.id.hospital_list);
		hos_cx_cx = (TextView)findViewById(R.id.hos_cx_cx);
		hos_cx_qy = (TextView)findViewById(R.id.hos_cx_qy);
		hos_cx_p = findViewById(R.id.hos_cx_p);
		title_name = (TextView)findViewById(R.id.title_name);
		title_name.setText("找医院");
		loading_again = (TextView) findViewById(R.id.loading_again);
		loading = (TextView) findViewById(R.id.loading);
		loading_view = findViewById(R.id.loading_view);
		fail_view = findViewById(R.id.loading_fail);
		loading_again.setOnClickListener(this);
		hos_cx_qy.setOnClickListener(this);
		hos_cx_cx.setOnClickListener(this);
	}
	
	// mytype: 0 = first load, 1 = pull to refresh, 2 = load more, 4 = reload after filter change
	private void getdata(final int mytype, int page) {
		final String myurl = Api.HOSPITAL_LIST;
		if (mytype == 0) {
			setLoadingshow();
		}
		// A filter reload keeps the list visible and blocks it with the dialog instead of the
		// full-screen loading overlay.
		if(mytype == 4){
			dialog.show();
		}
		MyOkhttpUtils http = new MyOkhttpUtils();
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", type);
		map.put("areacode", areacode);
		map.put("page", "" + page);
		map.put("pagesize", "10");
		http.post(myurl, map, new MyCallback() {
			@Override
			public void onSucceed(final String json) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						System.out.println("mybody===" + json);
						if (mytype == 0) {
							mypage = 2;
							list.clear();
							islaste = false;
						} else if(mytype == 1){
							mypage = 2;
							list.clear();
							islaste = false;
							refreshLayout.finishRefresh();
						}else if(mytype == 4){
							// Mode 4 resets paging and clears the list like a refresh, but it
							// closes the dialog rather than the pull header.
							mypage = 2;
							list.clear();
							islaste = false;
							dialog.dismiss();
						}else{
							refreshLayout.finishLoadMore();
						}
						try {
							JSONObject objc0 = new JSONObject(json);
							String Status = objc0.optString("Status", "");
							String Data = objc0.optString("Data", "[]");
							if (Status.equals("1")) {
								JSONArray array0 = new JSONArray(Data);
								for (int i = 0; i < array0.length(); i++) {
									JSONObject objc1 = array0.getJSONObject(i);
									// Here missing fields fall back to "0", not "", so the adapter
									// shows "0" for absent values.
									String ID = objc1.optString("ID", "0");
									String Name = objc1.optString("Name", "0");
									String Img = objc1.optString("Img", "0");
									// This local variable shadows the request's type field. It is
									// the hospital's own type and is stored in attribute slot 1.
									String type = objc1.optString("type", "0");
									String DetailAddress = objc1.optString("DetailAddress", "0");
									String HospitalFL = objc1.optString("HospitalFL", "0");
									String Remark = objc1.optString("Remark", "0");
									HospitalBean bean = new HospitalBean();
									bean.setId(ID);
									bean.setName(Name);
									bean.setAddr(DetailAddress);
									bean.setAttribute1(type);
									bean.setAttribute2(HospitalFL);
									bean.setImgurl(Img);
									list.add(bean);
								}
								if(array0.length()<10){
									islaste = true;
								}
								// A load more moves to the next page only once its page has arrived.
								if (mytype == 2) {
									mypage ++;
								}
								adp.notifyDataSetChanged();
								loading_view.setVisibility(View.GONE);
							}else{
								System.out.println("加载失败1");
								adp.notifyDataSetChanged();
								if (mytype == 0) {
									setLoadingagainshow();
								} else {
									// Only mode 1 gets the refresh message. Load-more and the mode
									// 4 reload both get the load message, and their animation or
									// dialog was already closed above.
									toastString(mytype == 1 ? "数据刷新失败！" : "数据加载失败！");
								}
							}
						} catch (Exception e) {
							System.out.println("加载失败2=="+e);
							adp.notifyDataSetChanged();
							if (mytype == 0) {
								setLoadingagainshow();
							} else {
								toastString(mytype == 1 ? "数据刷新失败！" : "数据加载失败！");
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
						// On a network failure each mode closes what it opened: the retry view for
						// 0, the header for 1, the dialog for 4 and the footer otherwise.
						if (mytype == 0) {
							setLoadingagainshow();
						} else if(mytype == 1) {
							toastString("数据刷新失败！");
							refreshLayout.finishRefresh();
						}else if(mytype == 4) {
							toastString("数据加载失败！");
							dialog.dismiss();
						}else {
							toastString("数据加载失败！");
							refreshLayout.finishLoadMore();
						}

					}
				});
			}
		});
	}

	private void setLoadingshow() {
		loading_view.setVisibility(View.VISIBLE);
		fail_view.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
	}

	private void setLoadingagainshow() {
		loading_view.setVisibility(View.VISIBLE);
		fail_view.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
	}
	
	private void init() {
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refrshlayout);
		refreshLayout.setEnableLoadMoreWhenContentNotFull(true);
		refreshLayout.setRefreshHeader(new ClassicsHeader(this));
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				// A pull-to-refresh reloads page 1 with whatever area is confirmed at that moment.
				getdata(1, 1);
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
				if (islaste) {
					toastString("已经是最后一页了！");
					refreshLayout.finishLoadMore();
				} else {
					getdata(2, mypage);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.loading_again:
				getdata(0, 1);
				break;
			case R.id.hos_cx_qy:
				// The popup is always opened on the pending list, so ticks changed there do not
				// reach the confirmed list until confirm is pressed.
				showPopupWindow(hos_cx_p,KSJBBean_list1_1,"1");
				break;
		}
	}

	/**
	 * Kept as a field so that the item-click callback can refresh the grid after it changes the
	 * ticks.
	 */
	WDGridAdp grd_adp;
	/**
	 * These empty lists are replaced in onCreate before any popup can be opened.
	 */
	private ArrayList<KSJBBean> KSJBBean_list1 =new ArrayList<KSJBBean>(),KSJBBean_list1_1 = new ArrayList<KSJBBean>();
	/**
	 * A new popup and adapter are built on each opening. With type "1" the choice updates
	 * areacode_test and the two lists.
	 */
	private void showPopupWindow(View view,final ArrayList<KSJBBean> KSJBBean_list,final String type) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.wd_kw_dq, null);
		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// wd_item4 is hidden and so is not part of this popup.
		contentView.findViewById(R.id.wd_item4).setVisibility(View.GONE);
		GridView wd_grid = (GridView)contentView.findViewById(R.id.wd_grid);
		TextView wd_qr = (TextView)contentView.findViewById(R.id.wd_qr);
		TextView wd_qx = (TextView)contentView.findViewById(R.id.wd_qx);
		grd_adp = new WDGridAdp(this, KSJBBean_list, type, new WdClickListen() {
			@Override
			public void WdItemClick(long postion, String type) {
				// Single choice by toggle. Tapping a ticked item clears it and resets the pending
				// area to "0". Tapping another item ticks it and clears every item with a
				// different id. For example, with A ticked, tapping B leaves only B ticked and
				// sets areacode_test to B's id.
				if(KSJBBean_list.get((int)postion).isIschoose()){
					KSJBBean_list.get((int)postion).setIschoose(false);
					if(type.equals("1")){
						areacode_test = "0";
					}
				}else{
					KSJBBean_list.get((int)postion).setIschoose(true);
					String id = KSJBBean_list.get((int)postion).getId();
					if(type.equals("1")){
						areacode_test =  KSJBBean_list.get((int)postion).getId();
					}
					for(int i=0;i<KSJBBean_list.size();i++){
						if(!KSJBBean_list.get(i).getId().equals(id)){
							KSJBBean_list.get(i).setIschoose(false);
						}
					}
				}
				grd_adp.notifyDataSetChanged();
			}
		});
		wd_grid.setAdapter(grd_adp);

		wd_qr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("areacode_test====" + areacode_test);
				// Confirm applies the pending area, then refills list1 with copies of list1_1.
				if(type.equals("1")){
					areacode = areacode_test;
					KSJBBean_list1.clear();
					System.out.println("KSJBBean_list1====" + KSJBBean_list1.size());
					System.out.println("KSJBBean_list1_1====" + KSJBBean_list1_1.size());
					for(int i=0;i<KSJBBean_list1_1.size();i++){
						System.out.println(KSJBBean_list1_1.get(i).getName());
						// Copies are added, not the pending beans themselves, so later ticks in
						// the popup do not change the confirmed list.
						KSJBBean_list1.add(getksjbbean(KSJBBean_list1_1.get(i)));
					}
				}
				System.out.println("areacode====" + areacode);
				// The reload runs even if the area did not change.
				getdata(4, 1);
				popupWindow.dismiss();
			}
		});
		// Cancel puts the pending area back to the confirmed one and refills list1_1 with copies of
		// list1. areacode itself is not changed.
		wd_qx.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(type.equals("1")){
					areacode_test= areacode;
					KSJBBean_list1_1.clear();
					for(int i=0;i<KSJBBean_list1.size();i++){
						KSJBBean_list1_1.add(getksjbbean(KSJBBean_list1.get(i)));
					}
				}
				popupWindow.dismiss();
			}
		});
		popupWindow.setTouchable(true);
		// Returning false lets the touch reach the popup, so a tap outside still dismisses it.
		// Such a dismissal runs neither button handler, so pending ticks and areacode_test carry
		// over to the next opening.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("mengdd", "onTouch : ");
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.mipmap.selectmenu_bg_downward));
		// Anchored below the filter bar and as wide as the screen, because the layout width is
		// MATCH_PARENT.
		popupWindow.showAsDropDown(view);
	}
	
	/** A copy of the bean, so that the popup's list and the confirmed one keep their ticks apart. */
	private KSJBBean getksjbbean(KSJBBean ksjbbean) {
		KSJBBean bean = new KSJBBean();
		bean.setIschoose(ksjbbean.isIschoose());
		bean.setName(ksjbbean.getName());
		bean.setId(ksjbbean.getId());
		bean.setPid(ksjbbean.getPid());
		return bean;
	}

}
