/*
 * Shows one page of articles, loaded page by page from the server, in a list with an optional
 * banner carousel above it. newInstance puts the title, category id, part id and banner flag into
 * the arguments. onCreateView reads them, inflates the layout once and binds the views in findID.
 * onActivityCreated then asks for the banners (only when type is "0") and for page 1. The
 * pull-to-refresh and load-more callbacks feed setData, which fills arrayList, the adapter's
 * backing list, and updates page and islast; each network answer is moved to the UI thread and
 * dropped once the fragment has no activity.
 */
package com.tormelin.qianyizaixian.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.adp.NewMainAdp;
import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.bean.BannerBean;
import com.tormelin.qianyizaixian.bean.MainBean;
import com.tormelin.qianyizaixian.myinterface.MyCallback;
import com.tormelin.qianyizaixian.utils.MyOkhttpUtils;
import com.tormelin.qianyizaixian.view.BannerFlowIndicator;
import com.tormelin.qianyizaixian.view.SlideShowView;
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

/**
 * Implements both SmartRefreshLayout listeners itself; setrefreshLayout registers this fragment as
 * the refresh and the load-more listener.
 */
public class VpSimpleFragment extends Fragment implements OnRefreshListener,OnLoadMoreListener{

	public static final String BUNDLE_TITLE = "title";
	public static final String BUNDLE_SORTID = "id";
	/**
	 * The part id argument is stored and read under the key "0".
	 */
	public static final String BUNDLE_PARTID = "0";
	public static final String BUNDLE_TYPE = "type";
	
	private String mTitle = "DefaultValue";//标题
	private String sortid="0";//类型id
	
	
	/**
	 * "0" shows the banner head and requests banner data; any other value hides the head and skips
	 * the banner request.
	 */
	private String type="0";//是否有banner
	private String partid="0";//报刊id
	
	/**
	 * Rebuilt in onCreateView from sortid and partid, so sortid "5" and partid "2" give
	 * "main_baner_Json_5_2".
	 */
	private String MAINATY_BANER="main_baner_Json";
	private String RELEASEATY_LIST="releaseaty_list_json";
	
	
	
	//轮播广告栏
	private View springfair_banner_parent;//广告和分类的父布局
	private View head;
	private SlideShowView banner_view;//广告栏控件
	private BannerFlowIndicator banner_point;//追踪点
	private String[] banner_img ; //广告图片资源
	private ArrayList<BannerBean> banerlist=new ArrayList<>();
	
	/**
	 * The adapter holds this same list, so setData clears or appends to it in place and then calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<MainBean> arrayList=new ArrayList<>();
	private ListView main_list;//文章列表
	private NewMainAdp adp;
	private SmartRefreshLayout refreshLayout;
	private ScrollView main_scrollview;
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	/**
	 * Kept across view recreation, so the layout is inflated only the first time and later calls
	 * return the same view.
	 */
	private View view;//加载页面的view，防止重复加载
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle=getArguments();
		if(bundle!=null){
			// Argument values replace the field defaults; when there are no arguments, the
			// defaults and the unsuffixed keys stay.
			mTitle=bundle.getString(BUNDLE_TITLE);
			sortid=bundle.getString(BUNDLE_SORTID);
			type=bundle.getString(BUNDLE_TYPE);
			partid=bundle.getString(BUNDLE_PARTID);
			
			
			MAINATY_BANER="main_baner_Json"+"_"+sortid+"_"+partid;
			RELEASEATY_LIST="releaseaty_list_json"+"_"+sortid+"_"+partid;
			
			
			
		}
		TextView tv=new TextView(getActivity());
		tv.setText(mTitle);
		tv.setGravity(Gravity.CENTER);

		if(view==null){
			view=inflater.inflate(R.layout.new_main_list, container,false);
		}

		
		// findID runs on every call, so the fields always point into the view that is returned.
		findID(view);
		return view;
	}

	private void findID(View v) {
		springfair_banner_parent=v.findViewById(R.id.banner_parent);
		main_scrollview=v.findViewById(R.id.main_scrollview);
		refreshLayout = (SmartRefreshLayout) v.findViewById(R.id.refrshlayout);
		main_list=v.findViewById(R.id.main_list);//文章列表
		banner_view=v.findViewById(R.id.main_bannerView);//广告栏控
		banner_point=v.findViewById(R.id.main_banner_point);//追踪点
		head=v.findViewById(R.id.main_head);//banner头，若返回空，则不显示

		// This needs type from the arguments, which is why findID runs after they are read.
		if(type.equals("0"))head.setVisibility(View.VISIBLE);
		else{
			head.setVisibility(View.GONE);
			
		}
		
		// The banner area is sized to 2/5 of the screen width; the multiply runs before the
		// integer divide, so a 1080 px wide screen gives 1080*2/5 = 432 px.
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;  // 屏幕宽度（像素）
		int widthPixels = metric.widthPixels;  // 屏幕宽度（像素）
		float density = metric.density;  // 屏幕密度（0.75 / 1.0 / 1.5）
		ViewGroup.LayoutParams layoutParams = springfair_banner_parent.getLayoutParams();
		layoutParams.height = width * 2 / 5;

		springfair_banner_parent.setLayoutParams( layoutParams );  // 设置广告栏的高度
		
		
	}
	
	public static VpSimpleFragment newInstance(String title,String sortid,String partid,String type) {
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_TITLE, title);
		bundle.putString(BUNDLE_SORTID, sortid);
		bundle.putString(BUNDLE_TYPE, type);
		bundle.putString(BUNDLE_PARTID, partid);
		
		VpSimpleFragment fragment = new VpSimpleFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Runs after onCreateView, so head and type are already set; the banner request starts
		// only for type "0".
		if(type.equals("0")){
			head.setVisibility(View.VISIBLE);
			setBanerData();
			
			
		}else{
			head.setVisibility(View.GONE);
			
		}
		setrefreshLayout();
		
		adp=new NewMainAdp(arrayList, getActivity());
		main_list.setAdapter(adp);
		// Type 1 marks the first load, 2 a pull-to-refresh and 3 a load-more. The first load asks
		// for page 1, which is why page starts at 2, also when the view is created again.
		page=2;
		// Mode 1 has no refresh indicator to close, so its failures show no toast and leave the
		// list as it is.
		setData(1,sortid,"1");

		// Puts the scroll view back at the top, which matters when the reused view was scrolled
		// before.
		main_scrollview.smoothScrollTo(0, 0);
		super.onActivityCreated(savedInstanceState);
	}
	
	
	/**
	 * @Title: setBanerData 
	 * @Description: 返回广告栏数据
	 */
	private void setBanerData() {

		//获取数据
				String url=Api.BANNER_BK;
				MyOkhttpUtils http=new MyOkhttpUtils();
				Map<String, String> map=new HashMap<>();

				http.get(url, new MyCallback() {
					
					@Override
					public void onFailure(String request) {
						// The callback is posted to the UI thread because it changes view
						// visibility; a fragment that has left its screen drops the answer.
						if(getActivity()==null){
							return;
						}
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								head.setVisibility(View.GONE);

							}
						});

					}
					
					@Override
					public void onSucceed(final String json) {
						if(getActivity()==null){
							return;
						}
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								System.out.println("mybody===banner======="+json);
								try{
									JSONObject objc0=new JSONObject(json);
									String Status=objc0.optString("Status","");
									// Only Status "1" is handled; any other status leaves the
									// current banner and head untouched.
									if(Status.equals("1")){
										String Data=objc0.optString("Data","[]");
										JSONArray array=new JSONArray(Data);
										
										
										banerlist.clear();
										// The image array and banerlist are filled in the same
										// loop, so index i of each refers to the same banner.
										banner_img=new String[array.length()];
										for (int i = 0; i < array.length(); i++) {
											JSONObject objc1=array.getJSONObject(i);
											
											String articleid=objc1.optString("articleid", "0");
											String bannerpic=objc1.optString("bannerpic", "");
											
											BannerBean bean=new BannerBean();
											
											banner_img[i]=bannerpic;
											
											bean.setArticleID(articleid);
											bean.setAnCalaaName("");
											bean.setBannerType("");
											bean.setUrl("");
											
											banerlist.add(bean);
											
										}
										// An empty Data array hides both the banner area and the
										// head.
										if(banner_img.length == 0)
										{
											springfair_banner_parent.setVisibility(View.GONE);
											head.setVisibility(View.GONE);

										}
										else
										{
											// The indicator is set back to the first point before
											// the carousel gets the new images and starts.
											banner_point.setSeletion(0);
											banner_view.initData(getActivity(), banner_img, banner_point,banerlist);
											banner_view.startCarousel();

											springfair_banner_parent.setVisibility(View.VISIBLE);
											head.setVisibility(View.VISIBLE);

										}

									}

								}catch(Exception e){
									// A body that cannot be parsed hides the head.
									head.setVisibility(View.GONE);
								}
							}
						});

					}
				});
			
	}
	
	
	
	/**
	 * The page number the next load-more will request; a refresh resets it to 2 and each
	 * successful load-more adds one.
	 */
	private int page=2;
	/**
	 * True when the last successful response had fewer than 10 items; onLoadMore then stops asking
	 * the server.
	 */
	private boolean islast=false;

	private void setrefreshLayout() {
		refreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
		refreshLayout.setEnableLoadMore(true);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadMoreListener(this);
		// Load-more can fire even when a short list doesn't fill the screen.
		refreshLayout.setEnableLoadMoreWhenContentNotFull(true);

	}

	
	
	

	/**
	 * @Title: setData 
	 * @Description:文章list 
	 */
	private void setData(final int type, final String id,String pageIndex) {

		//获取数据
		String url=Api.BK_LIST;
		MyOkhttpUtils http=new MyOkhttpUtils();
		Map<String, String> map=new HashMap<>();
		map.put("type", "normal");
		map.put("page", pageIndex);
		// Asks for 15 items per page in the category given by id.
		map.put("pagesize", "15");
		map.put("catid", id);
		http.post(url,map, new MyCallback() {
			
			@Override
			public void onFailure(String request) {
				if(getActivity()==null){
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						if(type == 2)
						{
							Toast.makeText(getActivity(), "数据刷新失败！", Toast.LENGTH_SHORT).show();
							refreshLayout.finishRefresh();
						}
						else if(type == 3)
						{
							Toast.makeText(getActivity(), "数据加载失败！", Toast.LENGTH_SHORT).show();
							
							refreshLayout.finishLoadMore();
						}
					}
				});

			}
			@Override
			public void onSucceed(final String json) {
				if(getActivity()==null){
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						
						
						System.out.println("mybody===" + json);
						// Cleared on every answer, then set again below only when the parsed page
						// is short.
						islast=false;
						try{
							// Modes 1 and 2 replace the list and mode 3 appends. The clear runs
							// before Status is checked, so a refresh answered with another status
							// leaves the list empty.
							if(type != 3)
							{
								arrayList.clear();
								
							}
							JSONObject objc0=new JSONObject(json);
							String Status=objc0.optString("Status","");
							
							if(Status.equals("1"))
							{
								String Data=objc0.optString("Data","[]");
								JSONArray array=new JSONArray(Data);
								
								
								for (int i = 0; i < array.length(); i++) {
									JSONObject objc1=array.getJSONObject(i);
									
									String Name=objc1.optString("name", "");
									String ID=objc1.optString("id", "");
									String img=objc1.optString("img", "");
									String date=objc1.optString("date", "");
									String brief=objc1.optString("brief", "");
									String author=objc1.optString("author", "");
									String hits=objc1.optString("hits", "");
									
									MainBean bean1=new MainBean();
									
									bean1.setAtcid(ID);
									bean1.setImg(img);
									bean1.setTitle(Name);
									bean1.setTime(date);
									bean1.setContent(brief);
									bean1.setPraise(hits);
									bean1.setAuthor(author);
									
									arrayList.add(bean1);
									
									
								}
								
								if(type == 2)
								{
									islast=false;
									// After a refresh page 1 is on screen, so the next load-more
									// asks for page 2.
									page = 2;
									refreshLayout.finishRefresh();
									

								}
								else if(type == 3)
								{
									// For example, after page 2 is appended page becomes 3.
									page++;
									refreshLayout.finishLoadMore();
									
								}
								
								// Seven items, for example, set islast, and the next load-more
								// shows the load_last message without a request.
								if(array.length()<10)
								{
									islast=true;
								}
								
								
								System.out.println("arrayList==="+arrayList.size());
								adp.notifyDataSetChanged();
								
								System.out.println("adp==="+adp.getCount());
								
							}
							else
							{
								


								// Tells the adapter about a list that may just have been cleared;
								// only modes 2 and 3 show a toast and close their indicator.
								adp.notifyDataSetChanged();
								if(type == 2)
								{
									Toast.makeText(getActivity(), "数据刷新失败！", Toast.LENGTH_SHORT).show();
									refreshLayout.finishRefresh();
									

								}
								else if(type == 3)
								{
									Toast.makeText(getActivity(), "数据加载失败！", Toast.LENGTH_SHORT).show();
									
									refreshLayout.finishLoadMore();
								}
								
								
							}
							

						}catch(Exception e){
							// Same handling as a non-"1" status, so a parse error still closes the
							// refresh or load-more indicator.
							adp.notifyDataSetChanged();
							if(type == 2)
							{
								Toast.makeText(getActivity(), "数据刷新失败！", Toast.LENGTH_SHORT).show();
								refreshLayout.finishRefresh();
								

							}
							else if(type == 3)
							{
								Toast.makeText(getActivity(), "数据加载失败！", Toast.LENGTH_SHORT).show();
								
								refreshLayout.finishLoadMore();
							}
							
							
							
						}
					}
				});
			
			
			}
		});

	}

	
	
	
	
	
	
	
	@Override
	public void onRefresh(RefreshLayout refreshlayout) {
		// A refresh fetches the banners again for type "0", then asks for page 1 in mode 2.
		if(type.equals("0"))
		{
			//轮播广告栏
			setBanerData();

		
		}
		//文章列表
		setData(2,sortid,"1");
		
	}
	@Override
	public void onLoadMore(RefreshLayout refreshlayout) {
		// At the end of the data the indicator is closed at once with a message, and no request is
		// sent.
		if(islast){
			Toast.makeText(getContext(), getContext().getString(R.string.load_last), Toast.LENGTH_SHORT).show();
			refreshLayout.finishLoadMore();
		}
		else{
			setData(3,sortid,page+"");

		}
	}



	
}
