/*
 * Searches doctors by keyword through Api.DOCTOR_FINDBYKEYWORD and shows the results in pages of
 * 10, with pull-to-refresh and load-more. A search starts from the keyboard's search action or
 * from the search icon; both reject blank input, store the text in keyword and call getdata(0, 1),
 * which shows a modal progress dialog. Refresh (mytype 1) and load more (mytype 2) reuse the
 * stored keyword. The reply handler clears the shared list for types 0 and 1, appends the rows and
 * updates mypage and islast. Failures appear as toasts.
 */
package com.tormelin.qianyizaixian.aty;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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

/** 
*搜索医师
*/
public class SearchDoctorAty extends BaseActivity implements View.OnClickListener{
	private EditText keyword_edt;
	private ListView doctor_list;
	private ImageView search;
	private ProgressDialog dialog;
	/**
	 * The last accepted search text, stored untrimmed. Refresh and load more send this value, not
	 * whatever is typed in the field at the time.
	 */
	private String keyword="";
	private SmartRefreshLayout refreshLayout;
	private ArrayList<DoctorBean> list=new ArrayList<DoctorBean>(); 
	private DoctorAdp adp;
	private boolean islast=false;
	/**
	 * The page the next load more requests. A new search and a refresh reset it to 2, and it
	 * advances only after a load-more page arrives.
	 */
	private int mypage=2;
/**
 * 获取状态栏高度
 * @return 返回值 int
 */
    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the platform resource is not found, so the method then
        // returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchdoctor);

		search=(ImageView)findViewById(R.id.search);
		search.setOnClickListener(SearchDoctorAty.this);
		keyword_edt=(EditText)findViewById(R.id.keyword_edt);
		dialog = new ProgressDialog(this);  
		// The dialog cannot be cancelled by the user; only the type 0 success and failure handlers
		// dismiss it.
		dialog.setCancelable(false);   
		dialog.setMessage("正在搜索中..."); 
		View title_top=findViewById(R.id.title_top);
		ViewGroup.LayoutParams  layoutParams  =    title_top.getLayoutParams();  
		// Sets title_top's layout height to the status bar height found above, or 0 if it could
		// not be resolved.
		layoutParams.height=getStatusBarHeight();    
		
		doctor_list=(ListView)findViewById(R.id.doctor_list);
		adp = new DoctorAdp(list,  SearchDoctorAty.this,"1");
		doctor_list.setAdapter(adp);
		
		setrefreshLayout();
		
		
		keyword_edt.setOnEditorActionListener(new EditText.OnEditorActionListener(){
					
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Returning true consumes the search action; for any other action false is
						// returned, so the default editor handling still runs.
						boolean flag = true;  
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {  
							String keyword_str=keyword_edt.getText().toString();
							// The trim is used only for the blank check; keyword keeps any
							// surrounding spaces.
							if(keyword_str.trim().equals("")){
								toastString("请先输入关键字");
							}else{
								keyword=keyword_str;
								getdata(0, 1);
								// The keyboard is hidden only on this path; the search icon in
								// onClick leaves it open.
								hideInput();
							}
						}else {  
				            flag = false;  
				       }  
						return flag; 
				}
				});
	}


	// 隐藏输入法
	protected void hideInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// peekDecorView can return null if the window has no decor view yet, and then there is no
		// window token to hide the keyboard from.
		View v = getWindow().peekDecorView();
		if (null != v) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	private void setrefreshLayout() {
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refrshlayout);
		//内容不满一页时也允许上拉加载更多
		refreshLayout.setEnableLoadMoreWhenContentNotFull(true);
		//设置 Header
		refreshLayout.setRefreshHeader(new ClassicsHeader(this));
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				Log.v("refreshLayout", "刷新");
				getdata(1,1);
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(RefreshLayout refreshlayout) {
					// Same gate as in MySCAty: once a short page has arrived, pulling up only
					// shows load_last.
					if(islast){
						Toast.makeText(SearchDoctorAty.this,getString(R.string.load_last), Toast.LENGTH_SHORT).show();
						refreshLayout.finishLoadMore();
					}else{
						getdata(2,mypage);
					}
			}
		});
	}
	private void getdata(final int mytype, int page){
		String url = Api.DOCTOR_FINDBYKEYWORD;
		// Only a new search shows the blocking dialog; refresh and load more use the layout's
		// header and footer.
		if(mytype==0)dialog.show();
		MyOkhttpUtils http = new MyOkhttpUtils();
		Map<String, String> map = new HashMap<String, String>();
		map.put("keyword", keyword);
		map.put("page", page+"");
		map.put("pagesize","10");
		http.post(url, map, new MyCallback() {
			
			@Override
			public void onSucceed(final String json) {
				SearchDoctorAty.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(mytype==0){
							// The dialog is dismissed before parsing, so it closes even when the
							// reply is malformed. A new search resets the paging exactly as
							// refresh does.
							dialog.dismiss();
							list.clear();
							islast=false;
							mypage=2;
						}else if(mytype==1){
							list.clear();
							islast=false;
							mypage=2;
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
								// Example: a search returns 10 rows, so mypage stays 2. A load
								// more returns 3 rows, which sets islast and moves mypage to 3.
								if(dataArray.length()<10){
									islast=true;
								}
								// A load more moves to the next page only once its page has arrived.
								if(mytype==2)mypage++;
								adp.notifyDataSetChanged();
								} else {
								adp.notifyDataSetChanged();
								// The list was already cleared above, so a failed new search
								// leaves it empty with a toast. Refresh and load more fail
								// silently here.
								if(mytype==0)toastString("数据搜索失败！");
							}
						} catch (Exception e) {
							adp.notifyDataSetChanged();
							if(mytype==0)toastString("数据解析失败！");
						}
					}
				});
			}
			@Override
			public void onFailure(String request) {
				SearchDoctorAty.this.runOnUiThread(new Runnable() {
					public void run() {
						// A network failure leaves the list as it was. Each branch closes the
						// indicator of its own mode and names the failed action in the toast.
						if(mytype==0){
							dialog.dismiss();
							toastString("数据搜索失败！");
						}else if(mytype==1){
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
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The icon path repeats the blank check and the search call from the editor listener, but
		// does not hide the keyboard.
		if (id == R.id.search){
			String keyword_str=keyword_edt.getText().toString();
			if(keyword_str.trim().equals("")){
				toastString("请先输入关键字");
			}else{
				keyword=keyword_str;
				getdata(0, 1);
			}
		};
	}
	
}
