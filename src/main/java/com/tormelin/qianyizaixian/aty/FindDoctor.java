/*
 * Shows a paged list of doctors fetched from Api.DOCTOR_FIND and lets the user narrow it through
 * drop-down filter panels for area, department, sort order, and hospital type with doctor title.
 * Each filter keeps a committed value, sent with every request, and a pending _test value edited
 * inside a panel. Each option list also exists twice: a committed list and a working _1 list whose
 * beans the panel toggles. Confirming a panel copies pending into committed and reloads page 1,
 * while cancelling or dismissing copies committed back into pending, so an abandoned edit leaves
 * no trace. Pull-to-refresh, load-more and the retry button all go through getdata, whose mytype
 * argument decides which progress UI is shown and closed.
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
import com.tormelin.qianyizaixian.adp.DoctorAdp;
import com.tormelin.qianyizaixian.adp.WDGridAdp;
import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.bean.DoctorBean;
import com.tormelin.qianyizaixian.bean.KSJBBean;
import com.tormelin.qianyizaixian.bean.KSJBChildBean;
import com.tormelin.qianyizaixian.myinterface.MyCallback;
import com.tormelin.qianyizaixian.myinterface.WdClickListen;
import com.tormelin.qianyizaixian.utils.AddrUtils;
import com.tormelin.qianyizaixian.utils.MyOkhttpUtils;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindDoctor extends BaseActivity implements View.OnClickListener {
	private ListView doctor_list;
	/**
	 * Rows shown by the adapter. This same list object is handed to DoctorAdp and is never
	 * reassigned, so it is changed in place and followed by notifyDataSetChanged.
	 */
	private ArrayList<DoctorBean> list = new ArrayList<DoctorBean>();
	private DoctorAdp adp;
	private View dct_cx_p;
	private View dct_cx_dq;
	private View dct_cx_ks;
	private View dct_cx_px;
	private View dct_cx_cx;

	private TextView jb_1;
	private TextView jb_2;
	private TextView jb_3;
	private TextView jb_4;
	private TextView jb_5;
	private TextView jb_6;
	private View jb_p1;
	private View jb_p2;
	private TextView loading_again;
	private TextView loading;
	private View loading_view;
	private View fail_view;
	private TextView title_name;
	private RefreshLayout refreshLayout;
	private ProgressDialog dialog;

	/**
	 * Committed option lists, one per filter: 1 area, 2 department, 3 sort, 4 hospital type, 5
	 * doctor title. They hold each option's choose flag as of the last confirm, and the working
	 * lists are rebuilt from them on cancel or dismiss.
	 */
	private ArrayList<KSJBBean> KSJBBean_list1 = new ArrayList<KSJBBean>();
	private ArrayList<KSJBBean> KSJBBean_list2 = new ArrayList<KSJBBean>();
	private ArrayList<KSJBBean> KSJBBean_list3 = new ArrayList<KSJBBean>();
	private ArrayList<KSJBBean> KSJBBean_list4 = new ArrayList<KSJBBean>();
	private ArrayList<KSJBBean> KSJBBean_list5 = new ArrayList<KSJBBean>();

	/**
	 * Working copies that a panel edits while open. Copies between the two sets go through
	 * getksjbbean so that toggling a working bean does not change the committed one.
	 */
	private ArrayList<KSJBBean> KSJBBean_list1_1 = new ArrayList<KSJBBean>();
	private ArrayList<KSJBBean> KSJBBean_list2_1 = new ArrayList<KSJBBean>();
	private ArrayList<KSJBBean> KSJBBean_list3_1 = new ArrayList<KSJBBean>();
	private ArrayList<KSJBBean> KSJBBean_list4_1 = new ArrayList<KSJBBean>();
	private ArrayList<KSJBBean> KSJBBean_list5_1 = new ArrayList<KSJBBean>();
	/**
	 * Committed filter values, sent as request parameters on every getdata call. "0" and "all" are
	 * the same values a panel falls back to when its selection is tapped off.
	 */
	private String areacode = "0";
	private String ksid = "0";
	private String sort = "0";
	private String docor_type = "all";
	private String hos_type = "all";
	/**
	 * Next page for load-more to request. It starts at 2 because the first load asks for page 1.
	 * Any successful page-1 load resets it to 2, and each successful load-more adds 1: after two
	 * load-mores it is 4, with pages 1 to 3 shown.
	 */
	private int mypage = 2;

	/**
	 * Pending values edited inside a panel. They reach a request only when the panel's confirm
	 * copies them into the committed fields above.
	 */
	private String areacode_test = "0";
	private String ksid_test = "0";
	private String sort_test = "0";
	private String docor_type_test = "all";
	private String hos_type_test = "all";

	/**
	 * Grid adapters of the open panel, kept in fields so the item-click callbacks, which run after
	 * construction, can call notifyDataSetChanged on them.
	 */
	WDGridAdp grd_adp;
	WDGridAdp grd_adp1;
	WDGridAdp grd_adp2;
	/**
	 * Button state of the one-grid panel: "0" while open, "1" after confirm, "2" after cancel. Its
	 * onDismiss restores only while the value is still "0". isbtn2 plays the same role for the
	 * two-grid panel.
	 */
	String isbtn;
	String isbtn2 = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_doctor);
		doctor_list = (ListView) findViewById(R.id.list);
		findId();
		init();

		dialog = new ProgressDialog(this);
		dialog.setMessage("数据加载中...");

		adp = new DoctorAdp(list, this, "1");
		doctor_list.setAdapter(adp);
		// Committed and working area lists are filled by two separate calls instead of one sharing
		// the other's beans, which the copy-on-confirm scheme relies on.
		KSJBBean_list1 = AddrUtils.getInstanse(this).getCitSet("1", 2);

		KSJBBean_list1_1 = AddrUtils.getInstanse(this).getCitSet("1", 2);

		// Starts the first page load with the full-screen loading view, then the department and
		// disease request. Both answer through callbacks that switch to the UI thread. Until
		// getksjbdata's answer arrives, the department lists are empty and that panel shows no
		// options.
		getdata(0, 1);
		getksjbdata();
		// Fixed sort options. A chosen option's id becomes the sort parameter after confirm. Each
		// bean is added to both lists as a separate copy.
		KSJBBean bean1 = new KSJBBean();
		bean1.setName("综合排序");
		bean1.setId("0");
		KSJBBean_list3.add(getksjbbean(bean1));
		KSJBBean_list3_1.add(getksjbbean(bean1));
		KSJBBean bean2 = new KSJBBean();
		bean2.setName("就诊量");
		bean2.setId("1");
		KSJBBean_list3.add(getksjbbean(bean2));
		KSJBBean_list3_1.add(getksjbbean(bean2));
		KSJBBean bean3 = new KSJBBean();
		bean3.setName("好评率");
		bean3.setId("3");
		KSJBBean_list3.add(getksjbbean(bean3));
		KSJBBean_list3_1.add(getksjbbean(bean3));

		// Hospital-type options for the first grid of the two-grid panel. The chosen id becomes
		// hos_type.
		KSJBBean bean4_1 = new KSJBBean();
		bean4_1.setName("普通医院");
		bean4_1.setId("60");
		KSJBBean_list4.add(getksjbbean(bean4_1));
		KSJBBean_list4_1.add(getksjbbean(bean4_1));
		KSJBBean bean4_2 = new KSJBBean();
		bean4_2.setName("三甲医院");
		bean4_2.setId("59");
		KSJBBean_list4.add(getksjbbean(bean4_2));
		KSJBBean_list4_1.add(getksjbbean(bean4_2));

		// Doctor-title options for the second grid of the two-grid panel. The chosen id becomes
		// doctor_type.
		KSJBBean bean5_1 = new KSJBBean();
		bean5_1.setName("医师/住院医师");
		bean5_1.setId("69");
		KSJBBean_list5.add(getksjbbean(bean5_1));
		KSJBBean_list5_1.add(getksjbbean(bean5_1));
		KSJBBean bean5_2 = new KSJBBean();
		bean5_2.setName("主治医师");
		bean5_2.setId("70");
		KSJBBean_list5.add(getksjbbean(bean5_2));
		KSJBBean_list5_1.add(getksjbbean(bean5_2));
		KSJBBean bean5_3 = new KSJBBean();
		bean5_3.setName("副主任医师");
		bean5_3.setId("71");
		KSJBBean_list5.add(getksjbbean(bean5_3));
		KSJBBean_list5_1.add(getksjbbean(bean5_3));
		KSJBBean bean5_4 = new KSJBBean();
		bean5_4.setName("主任医师");
		bean5_4.setId("72");
		KSJBBean_list5.add(getksjbbean(bean5_4));
		KSJBBean_list5_1.add(getksjbbean(bean5_4));
	}

	/**
	 * Looks up views and wires click handlers. Both disease rows start hidden and are revealed
	 * only by getksjbdata when enough names arrive.
	 */
	private void findId() {
		jb_p1 = findViewById(R.id.jb_p1);
		jb_p2 = findViewById(R.id.jb_p2);
		jb_1 = (TextView) findViewById(R.id.jb_1);
		jb_2 = (TextView) findViewById(R.id.jb_2);
		jb_3 = (TextView) findViewById(R.id.jb_3);
		jb_4 = (TextView) findViewById(R.id.jb_4);
		jb_5 = (TextView) findViewById(R.id.jb_5);
		jb_6 = (TextView) findViewById(R.id.jb_6);
		jb_p1.setVisibility(View.GONE);
		jb_p2.setVisibility(View.GONE);

		dct_cx_p = findViewById(R.id.dct_cx_p);
		dct_cx_dq = findViewById(R.id.dct_cx_dq);
		dct_cx_ks = findViewById(R.id.dct_cx_ks);
		dct_cx_px = findViewById(R.id.dct_cx_px);
		dct_cx_cx = findViewById(R.id.dct_cx_cx);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("找名医");
		loading_again = (TextView) findViewById(R.id.loading_again);
		loading = (TextView) findViewById(R.id.loading);
		loading_view = findViewById(R.id.loading_view);
		fail_view = findViewById(R.id.loading_fail);
		loading_again.setOnClickListener(this);
		dct_cx_dq.setOnClickListener(this);
		dct_cx_ks.setOnClickListener(this);
		dct_cx_px.setOnClickListener(this);
		dct_cx_cx.setOnClickListener(this);

	}

	/**
	 * Posts the committed filters plus page and a page size of 10. mytype picks the UI: 0
	 * full-screen loading view, 1 pull-to-refresh, 2 load-more, and any other value (4 from the
	 * panels) the progress dialog. A network failure, a Status other than "1" and a parse
	 * exception all take the same failure branch for the mode.
	 */
	private void getdata(final int mytype, final int page) {
		String url = Api.DOCTOR_FIND;
		// Only modes 0 and 4 show an indicator here. Modes 1 and 2 are started by the refresh
		// layout, whose animation is ended in the callbacks below.
		if (mytype == 0) {
			setLoadingshow();
		}
		if (mytype == 4) {
			dialog.show();
		}
		MyOkhttpUtils http = new MyOkhttpUtils();
		Map<String, String> map = new HashMap<>();
		map.put("areacode", areacode);
		map.put("ksid", ksid);
		map.put("doctor_type", docor_type);
		map.put("hos_type", hos_type);
		map.put("page", page + "");
		map.put("pagesize", "10");
		map.put("sort", sort);

		// Both callbacks switch to the UI thread with runOnUiThread before touching views or the
		// shared list.
		http.post(url, map, new MyCallback() {
			@Override
			public void onFailure(String request) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Each mode must end the indicator it started: the retry view for 0,
						// finishRefresh for 1, finishLoadMore for 2, and the dialog otherwise.
						// Without this the spinner would keep running.
						if (mytype == 0) {
							setLoadingagainshow();
						} else if (mytype == 1) {
							toastString("数据刷新失败！");
							refreshLayout.finishRefresh();
						} else if (mytype == 2) {
							toastString("数据加载失败！");
							refreshLayout.finishLoadMore();
						} else {
							toastString("数据加载失败！");
							dialog.dismiss();
						}

					}

				});
			}

			@Override
			public void onSucceed(final String json) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						System.out.println("mybody===" + json);
						try {
							JSONObject objc0 = new JSONObject(json);
							String Status = objc0.optString("Status", "");
							// Data defaults to "[]", so a success reply without it shows an empty
							// list instead of throwing. Status "1" is the only value treated as
							// success.
							String Data = objc0.optString("Data", "[]");
							if (Status.equals("1")) {
								// Modes 0, 1 and any other value start over: the list is cleared
								// and mypage reset to 2, because page 1 is what they requested.
								// Mode 2 keeps the rows and advances mypage, so a successful
								// request for page 2 leaves it at 3.
								if (mytype == 0) {
									list.clear();
									mypage = 2;
								} else if (mytype == 1) {
									list.clear();
									mypage = 2;
									refreshLayout.finishRefresh();
								} else if (mytype == 2) {
									mypage = mypage + 1;
									refreshLayout.finishLoadMore();
								} else {
									list.clear();
									mypage = 2;
									dialog.dismiss();
								}

								// Each record becomes a DoctorBean, and missing keys become empty
								// strings. The numbered attribute slots hold, in order: Title,
								// Score, BeGood, Remark, HName, Hits, KsName.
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
									bean.setAttribute1(Title);
									bean.setAttribute2(Score);
									bean.setAttribute3(BeGood);
									bean.setAttribute4(Remark);
									bean.setAttribute5(HName);
									bean.setAttribute6(Hits);
									bean.setAttribute7(KsName);
									list.add(bean);
								}

								System.out.println("list=====" + list.size());
								adp.notifyDataSetChanged();
								// Only this path hides the loading overlay. A mode-0 failure turns
								// the overlay into the retry view instead.
								loading_view.setVisibility(View.GONE);
							} else {
								if (mytype == 0) {
									setLoadingagainshow();
								} else if (mytype == 1) {
									toastString("数据刷新失败！");
									refreshLayout.finishRefresh();
								} else if (mytype == 2) {
									toastString("数据加载失败！");
									refreshLayout.finishLoadMore();
								} else {
									toastString("数据加载失败！");
									dialog.dismiss();
								}
							}

						} catch (Exception e) {
							// A malformed body, or a Data value that is not a JSON array of
							// objects, lands here and is handled like a failed request for the
							// same mode.
							if (mytype == 0) {
								setLoadingagainshow();
							} else if (mytype == 1) {
								toastString("数据刷新失败！");
								refreshLayout.finishRefresh();
							} else if (mytype == 2) {
								toastString("数据加载失败！");
								refreshLayout.finishLoadMore();
							} else {
								toastString("数据加载失败！");
								dialog.dismiss();
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Fetches department options with their children and a list of disease names in one GET. A
	 * failed request does nothing, leaving the department panel empty and the disease rows hidden.
	 */
	private void getksjbdata() {
		String url = Api.KS_LISTANDCOMDIS;

		MyOkhttpUtils http = new MyOkhttpUtils();
		Map<String, String> map = new HashMap<>();
		http.get(url, new MyCallback() {
			@Override
			public void onFailure(String request) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

					}
				});
			}

			@Override
			public void onSucceed(final String json) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						System.out.println("mybody===" + json);
						try {
							JSONObject objc0 = new JSONObject(json);
							String Status = objc0.optString("Status", "");
							// Data defaults to an empty string, which JSONObject cannot parse, so
							// a reply without Data is dropped by the catch below. This parse
							// happens before the Status check.
							String Data = objc0.optString("Data", "");
							JSONObject objc_data = new JSONObject(Data);
							String ks = objc_data.optString("ks", "[]");
							String dis = objc_data.optString("dis", "[]");
							if (Status.equals("1")) {
								// Each department becomes a KSJBBean carrying its children as
								// KSJBChildBean entries. It is appended as a separate copy to both
								// the committed and the working department list. Missing ids and
								// names default to "0".
								JSONArray array0 = new JSONArray(ks);
								for (int i = 0; i < array0.length(); i++) {
									JSONObject objc1 = array0.getJSONObject(i);
									String ksid = objc1.optString("ksid", "0");
									String ksname = objc1.optString("ksname", "0");
									String child = objc1.optString("child", "[]");
									System.out.println("child===" + child);
									KSJBBean KSJBBean1 = new KSJBBean();
									KSJBBean1.setId(ksid);
									KSJBBean1.setName(ksname);
									JSONArray array1 = new JSONArray(child);
									ArrayList<KSJBChildBean> KSJBChildBean_list0 = new ArrayList<>();
									for (int j = 0; j < array1.length(); j++) {
										JSONObject objc2 = array1.getJSONObject(j);
										String ksid_c = objc2.optString("ksid", "0");
										String ksname_c = objc2.optString("ksname", "0");
										KSJBChildBean KSJBChildBean0 = new KSJBChildBean();
										KSJBChildBean0.setId(ksid_c);
										KSJBChildBean0.setName(ksname_c);
										KSJBChildBean_list0.add(KSJBChildBean0);
									}
									KSJBBean1.setKSJBChildBean(KSJBChildBean_list0);
									KSJBBean_list2.add(getksjbbean(KSJBBean1));
									KSJBBean_list2_1.add(getksjbbean(KSJBBean1));

								}
								// Shows at most six disease names, filling jb_1 to jb_6 in order.
								// The nested checks stop at the first missing index. jb_p1 is
								// revealed with the first name and jb_p2 with the fourth, so three
								// names show only the first row and anything past six is ignored.
								JSONArray array_dis = new JSONArray(dis);
								if (array_dis.length() > 0) {
									jb_p1.setVisibility(View.VISIBLE);
									jb_1.setVisibility(View.VISIBLE);
									jb_1.setText(array_dis.getJSONObject(0).optString("disname", ""));
									if (array_dis.length() > 1) {
										jb_2.setVisibility(View.VISIBLE);
										jb_2.setText(array_dis.getJSONObject(1).optString("disname", ""));
										if (array_dis.length() > 2) {
											jb_3.setVisibility(View.VISIBLE);
											jb_3.setText(array_dis.getJSONObject(2).optString("disname", ""));
											if (array_dis.length() > 3) {
												jb_p2.setVisibility(View.VISIBLE);
												jb_4.setVisibility(View.VISIBLE);
												jb_4.setText(array_dis.getJSONObject(3).optString("disname", ""));
												if (array_dis.length() > 4) {
													jb_5.setVisibility(View.VISIBLE);
													jb_5.setText(array_dis.getJSONObject(4).optString("disname", ""));
													if (array_dis.length() > 5) {
														jb_6.setVisibility(View.VISIBLE);
														jb_6.setText(array_dis.getJSONObject(5).optString("disname", ""));
													}
												}
											}
										}
									}
								}
							}

						} catch (Exception e) {
						}
					}
				});
			}
		});
	}

	/**
	 * Loading state of the overlay: loading text shown, retry view hidden.
	 */
	private void setLoadingshow() {
		loading_view.setVisibility(View.VISIBLE);
		fail_view.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
	}

	/**
	 * Failure state of the overlay: retry view shown, loading text hidden. Tapping loading_again
	 * reruns the first load.
	 */
	private void setLoadingagainshow() {
		loading_view.setVisibility(View.VISIBLE);
		fail_view.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// Each filter button opens its panel under dct_cx_p with the working list, not the
		// committed one, so taps stay pending until confirm.
		int id = v.getId();
		if (id == R.id.loading_again) {
			// Retry repeats the initial request: page 1 in mode 0.
			getdata(0, 1);
		}
		if (id == R.id.dct_cx_dq) {
			showPopupWindow(dct_cx_p, KSJBBean_list1_1, "1");
		}
		if (id == R.id.dct_cx_ks) {
			showPopupWindow(dct_cx_p, KSJBBean_list2_1, "2");
		}
		if (id == R.id.dct_cx_px) {
			showPopupWindow(dct_cx_p, KSJBBean_list3_1, "3");
		}
		if (id == R.id.dct_cx_cx) {
			showPopup4Window(dct_cx_p, KSJBBean_list4_1, KSJBBean_list5_1, "4");
		}
	}

	/**
	 * Wires pull-to-refresh to reload page 1 in mode 1 and pull-up to request mypage in mode 2.
	 */
	private void init() {
		refreshLayout = (RefreshLayout) findViewById(R.id.refrshlayout);
		refreshLayout.setEnableLoadMoreWhenContentNotFull(true);// 是否在列表不满一页时候开启上拉加载功能
		refreshLayout.setRefreshHeader(new ClassicsHeader(this));// 设置 Header 为 经典样式 Header
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				getdata(1, 1);
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
				Log.v("refreshLayout", "加载");
				// Asks for the page after the last one loaded. mypage changes only when that
				// request succeeds; the answer ends the load, so no second pull asks for it again.
				getdata(2, mypage);

			}
		});
	}

	/**
	 * Builds a one-grid filter panel over the given working list, with type "1" for area, "2" for
	 * department and "3" for sort. Taps change the beans' choose flags and the matching _test
	 * field. Confirm commits and reloads; cancel or an outside dismiss rolls back. Every opening
	 * makes a new PopupWindow and adapter.
	 */
	private void showPopupWindow(View view, final ArrayList<KSJBBean> KSJBBean_list, final String type) {

		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(this).inflate(R.layout.wd_kw_dq, null);
		final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		GridView wd_grid = (GridView) contentView.findViewById(R.id.wd_grid);
		// This panel uses only wd_grid, so wd_item4 is hidden; showPopup4Window instead hides
		// wd_grid and uses wd_grid1 and wd_grid2.
		contentView.findViewById(R.id.wd_item4).setVisibility(View.GONE);
		TextView wd_qr = (TextView) contentView.findViewById(R.id.wd_qr);
		TextView wd_qx = (TextView) contentView.findViewById(R.id.wd_qx);

		// Single-choice toggle. Tapping the chosen item clears it and resets the pending value to
		// its default. Tapping another item selects it, stores its id as pending and clears every
		// bean with a different id. With the second sort option chosen, tapping the third sets
		// sort_test to "3" and clears the second.
		grd_adp = new WDGridAdp(this, KSJBBean_list, type, new WdClickListen() {
			@Override
			public void WdItemClick(long postion, String type) {

				if (KSJBBean_list.get((int) postion).isIschoose()) {
					KSJBBean_list.get((int) postion).setIschoose(false);
					if (type.equals("1")) {
						areacode_test = "0";
					}
					if (type.equals("2")) {
						ksid_test = "0";
					}
					if (type.equals("3")) {
						sort_test = "0";
					}
					if (type.equals("4")) {
						hos_type_test = "all";
					}
				} else {
					KSJBBean_list.get((int) postion).setIschoose(true);
					String id = KSJBBean_list.get((int) postion).getId();
					if (type.equals("1")) {
						areacode_test = KSJBBean_list.get((int) postion).getId();
					}
					if (type.equals("2")) {
						ksid_test = KSJBBean_list.get((int) postion).getId();
					}
					if (type.equals("3")) {
						sort_test = KSJBBean_list.get((int) postion).getId();
					}
					if (type.equals("4")) {
						hos_type_test = KSJBBean_list.get((int) postion).getId();
					}
					for (int i = 0; i < KSJBBean_list.size(); i++) {
						if (!KSJBBean_list.get(i).getId().equals(id)) {
							KSJBBean_list.get(i).setIschoose(false);
						}
					}
				}
				grd_adp.notifyDataSetChanged();
			}
		});
		// Reset before the panel shows, so a "1" or "2" left by the previous panel cannot skip
		// this panel's rollback on dismiss.
		isbtn = "0";
		wd_grid.setAdapter(grd_adp);
		// Confirm copies the pending value into the committed field and rebuilds the committed
		// list from copies of the working list, so the confirmed flags persist, then reloads page
		// 1 in dialog mode. isbtn is set first so the dismiss that follows skips its rollback.
		wd_qr.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("areacode_test====" + areacode_test);
				isbtn = "1";
				if(type.equals("1")){
					areacode = areacode_test;
					KSJBBean_list1.clear();
					for(int i=0;i<KSJBBean_list1_1.size();i++){
						KSJBBean_list1.add(getksjbbean(KSJBBean_list1_1.get(i)));
					}
				}
				if(type.equals("2")){
					ksid = ksid_test;
					KSJBBean_list2.clear();
					for(int i=0;i<KSJBBean_list2_1.size();i++){
						KSJBBean_list2.add(getksjbbean(KSJBBean_list2_1.get(i)));
					}
				}
				if(type.equals("3")){
					sort = sort_test;
					KSJBBean_list3.clear();
					for(int i=0;i<KSJBBean_list3_1.size();i++){
						KSJBBean_list3.add(getksjbbean(KSJBBean_list3_1.get(i)));
					}
				}
				if(type.equals("4")){
					hos_type = hos_type_test;
					KSJBBean_list4.clear();
					for(int i=0;i<KSJBBean_list4_1.size();i++){
						KSJBBean_list4.add(getksjbbean(KSJBBean_list4_1.get(i)));
					}
				}
				System.out.println("areacode====" + areacode);
				// Page 1 in mode 4 clears the list and resets mypage to 2 on success, so rows for
				// the old filters are not mixed with the new ones.
				getdata(4, 1);
				popupWindow.dismiss();
			}
		});
		// Puts the pending value back to the committed one and rebuilds the working list from
		// copies of the committed one. The next opening then shows the last confirmed selection,
		// not the abandoned edits.
		wd_qx.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				isbtn = "2";
				if(type.equals("1")){
					areacode_test = areacode;
					KSJBBean_list1_1.clear();
					for(int i=0;i<KSJBBean_list1.size();i++){
						KSJBBean_list1_1.add(getksjbbean(KSJBBean_list1.get(i)));
					}
				}
				if(type.equals("2")){
					ksid_test = ksid;
					KSJBBean_list2_1.clear();
					for(int i=0;i<KSJBBean_list2.size();i++){
						KSJBBean_list2_1.add(getksjbbean(KSJBBean_list2.get(i)));
					}
				}
				if(type.equals("3")){
					sort_test = sort;
					KSJBBean_list3_1.clear();
					for(int i=0;i<KSJBBean_list3.size();i++){
						KSJBBean_list3_1.add(getksjbbean(KSJBBean_list3.get(i)));
					}
				}
				if(type.equals("4")){
					hos_type_test = hos_type;
					KSJBBean_list4_1.clear();
					for(int i=0;i<KSJBBean_list4.size();i++){
						KSJBBean_list4_1.add(getksjbbean(KSJBBean_list4.get(i)));
					}
				}
				popupWindow.dismiss();
			}
		});
		// Runs on every dismissal, including after confirm and cancel. It acts only while isbtn is
		// still "0", meaning the panel closed without a button, for example by an outside touch,
		// and then does the same rollback as cancel.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (isbtn.equals("0")) {
					if (type.equals("1")) {
						areacode_test = areacode;
						KSJBBean_list1_1.clear();
						for (int i = 0; i < KSJBBean_list1.size(); i++) {
							KSJBBean_list1_1.add(getksjbbean(KSJBBean_list1.get(i)));
						}
					} 
					if(type.equals("2")){
						ksid_test = ksid;
						KSJBBean_list2_1.clear();
						for(int i=0;i<KSJBBean_list2.size();i++){
							KSJBBean_list2_1.add(getksjbbean(KSJBBean_list2.get(i)));
						}
					}
					if(type.equals("3")){
						sort_test = sort;
						KSJBBean_list3_1.clear();
						for(int i=0;i<KSJBBean_list3.size();i++){
							KSJBBean_list3_1.add(getksjbbean(KSJBBean_list3.get(i)));
						}
					}
					if(type.equals("4")){
						hos_type_test = hos_type;
						KSJBBean_list4_1.clear();
						for(int i=0;i<KSJBBean_list4.size();i++){
							KSJBBean_list4_1.add(getksjbbean(KSJBBean_list4.get(i)));
						}
					}
				}
			}
		});
		// 设置可触摸
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new android.view.View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("mengdd", "onTouch : ");
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.mipmap.selectmenu_bg_downward));

		// 设置好参数之后再show
		popupWindow.showAsDropDown(view);

	}

	/**
	 * Two-grid panel for hospital type (wd_grid1, first list) and doctor title (wd_grid2, second
	 * list). The second list parameter is named KSJBBean_list2_1 but receives KSJBBean_list5_1
	 * from onClick, and inside this method it hides the department field of that name. Confirm and
	 * cancel act on both filters at once.
	 */
	private void showPopup4Window(View view, final ArrayList<KSJBBean> KSJBBean_list,
			final ArrayList<KSJBBean> KSJBBean_list2_1, final String type) {

		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(this).inflate(R.layout.wd_kw_dq, null);
		final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// Reset for the same reason as isbtn in the one-grid panel.
		isbtn2 = "0";
		GridView wd_grid = (GridView) contentView.findViewById(R.id.wd_grid);
		GridView wd_grid1 = (GridView) contentView.findViewById(R.id.wd_grid1);
		GridView wd_grid2 = (GridView) contentView.findViewById(R.id.wd_grid2);
		wd_grid.setVisibility(View.GONE);
		TextView wd_qr = (TextView) contentView.findViewById(R.id.wd_qr);
		TextView wd_qx = (TextView) contentView.findViewById(R.id.wd_qx);

		// The same single-choice toggle as the one-grid panel, writing hos_type_test. Clearing the
		// choice restores "all".
		grd_adp1 = new WDGridAdp(this, KSJBBean_list, type, new WdClickListen() {
			@Override
			public void WdItemClick(long postion, String type) {

				if (KSJBBean_list.get((int) postion).isIschoose()) {
					KSJBBean_list.get((int) postion).setIschoose(false);
					hos_type_test = "all";
				} else {
					KSJBBean_list.get((int) postion).setIschoose(true);
					String id = KSJBBean_list.get((int) postion).getId();
					hos_type_test = KSJBBean_list.get((int) postion).getId();

					for (int i = 0; i < KSJBBean_list.size(); i++) {
						if (!KSJBBean_list.get(i).getId().equals(id)) {
							KSJBBean_list.get(i).setIschoose(false);
						}
					}
				}
				grd_adp1.notifyDataSetChanged();
			}
		});
		// Toggle for doctor titles. It refers to the parameter, so it edits the working title list
		// and writes docor_type_test.
		grd_adp2 = new WDGridAdp(this, KSJBBean_list2_1, type, new WdClickListen() {
			@Override
			public void WdItemClick(long postion, String type) {

				if (KSJBBean_list2_1.get((int) postion).isIschoose()) {
					KSJBBean_list2_1.get((int) postion).setIschoose(false);
					docor_type_test = "all";
				} else {
					KSJBBean_list2_1.get((int) postion).setIschoose(true);
					String id = KSJBBean_list2_1.get((int) postion).getId();
					docor_type_test = KSJBBean_list2_1.get((int) postion).getId();

					for (int i = 0; i < KSJBBean_list2_1.size(); i++) {
						if (!KSJBBean_list2_1.get(i).getId().equals(id)) {
							KSJBBean_list2_1.get(i).setIschoose(false);
						}
					}
				}
				grd_adp2.notifyDataSetChanged();
			}
		});
		wd_grid1.setAdapter(grd_adp1);
		wd_grid2.setAdapter(grd_adp2);
		// Commits both filters together: hos_type and docor_type take their pending values and
		// both committed lists are rebuilt from copies of the working ones. Then page 1 reloads in
		// dialog mode.
		wd_qr.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("areacode_test====" + areacode_test);
				isbtn2 = "1";
				hos_type = hos_type_test;
				KSJBBean_list4.clear();
				for (int i = 0; i < KSJBBean_list4_1.size(); i++) {
					KSJBBean_list4.add(getksjbbean(KSJBBean_list4_1.get(i)));
				}
				docor_type = docor_type_test;
				KSJBBean_list5.clear();
				for (int i = 0; i < KSJBBean_list5_1.size(); i++) {
					KSJBBean_list5.add(getksjbbean(KSJBBean_list5_1.get(i)));
				}
				getdata(4, 1);
				popupWindow.dismiss();
			}
		});
		// Cancel rolls back both filters by restoring the pending values and rebuilding both
		// working lists from committed copies. The printouts only log each title's flag before and
		// after.
		wd_qx.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				isbtn2 = "2";
				hos_type_test = hos_type;
				KSJBBean_list4_1.clear();
				for (int i = 0; i < KSJBBean_list4.size(); i++) {
					KSJBBean_list4_1.add(getksjbbean(KSJBBean_list4.get(i)));
				}
				docor_type_test = docor_type;
				for (int i = 0; i < KSJBBean_list5_1.size(); i++) {
					System.out.println("KSJBBean_list5_1===" + KSJBBean_list5_1.get(i).isIschoose() + "---"
							+ KSJBBean_list5_1.get(i).getName());
				}
				KSJBBean_list5_1.clear();
				for (int i = 0; i < KSJBBean_list5.size(); i++) {
					System.out.println("KSJBBean_list5===" + KSJBBean_list5.get(i).isIschoose() + "---"
							+ KSJBBean_list5.get(i).getName());
					KSJBBean_list5_1.add(getksjbbean(KSJBBean_list5.get(i)));
				}
				popupWindow.dismiss();
			}
		});
		// Rollback for a dismissal without a button press: the same steps as cancel, for both
		// filters.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (isbtn2.equals("0")) {
					hos_type_test = hos_type;
					KSJBBean_list4_1.clear();
					for (int i = 0; i < KSJBBean_list4.size(); i++) {
						KSJBBean_list4_1.add(getksjbbean(KSJBBean_list4.get(i)));
					}
					docor_type_test = docor_type;
					KSJBBean_list5_1.clear();
					for (int i = 0; i < KSJBBean_list5.size(); i++) {
						KSJBBean_list5_1.add(getksjbbean(KSJBBean_list5.get(i)));
					}
				}
			}
		});
		// 设置可触摸
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new android.view.View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.i("mengdd", "onTouch : ");

				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.mipmap.selectmenu_bg_downward));

		// 设置好参数之后再show
		popupWindow.showAsDropDown(view);

	}

	/**
	 * Copies the choose flag, name, id, child list and pid into a new bean. Because the result is
	 * a distinct KSJBBean, setting its choose flag leaves the source bean's flag unchanged, which
	 * lets working and committed lists differ until confirm. The child list is passed through the
	 * getter and setter as it is.
	 */
	private KSJBBean getksjbbean(KSJBBean ksjbbean) {
		KSJBBean bean = new KSJBBean();
		bean.setIschoose(ksjbbean.isIschoose());
		bean.setName(ksjbbean.getName());
		bean.setId(ksjbbean.getId());
		bean.setKSJBChildBean(ksjbbean.getKSJBChildBean());
		bean.setPid(ksjbbean.getPid());
		return bean;
	}

}
