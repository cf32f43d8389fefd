/*
 * Lists the doctors for a disease id taken from the launching intent. onCreate binds DoctorAdp to
 * the list field and calls getdata. getdata's callback rebuilds that list from the reply's Data
 * array and tells the adapter to redraw. The mytype argument decides whether the loading overlay
 * and retry panel are changed: only 0 changes them, and 0 is the only value passed here.
 */
package com.tormelin.qianyizaixian.aty;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.adp.DoctorAdp;
import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.bean.DoctorBean;
import com.tormelin.qianyizaixian.myinterface.MyCallback;
import com.tormelin.qianyizaixian.utils.MyOkhttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the doctors for one disease id, shown with DoctorAdp in mode "1".
 */
public class DoctorJbListAty extends BaseActivity implements View.OnClickListener {
	private String jbid;
private TextView title_name,loading_again,loading;
    private View loading_view,fail_view;

    private ListView doctor_list;
	private DoctorAdp adp;
	private ArrayList<DoctorBean> list=new ArrayList<>();
	private int page=2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_list);
		doctor_list=(ListView)findViewById(R.id.doctor_list);
		findId();
		jbid=getIntent().getExtras().getString("jbid");
		// The adapter holds the same list that getdata clears and refills, so notifyDataSetChanged
		// is enough to redraw it.
		adp=new DoctorAdp(list,DoctorJbListAty.this,"1");
		doctor_list.setAdapter(adp);
		getdata(0,jbid,1);
	}

	private void findId(){
		title_name=(TextView)findViewById(R.id.title_name);
		title_name.setText("找医生");
		loading_again=(TextView)findViewById(R.id.loading_again);
		loading=(TextView)findViewById(R.id.loading);
		loading_view=findViewById(R.id.loading_view);
		fail_view=findViewById(R.id.loading_fail);
		loading_again.setOnClickListener(this);

	}
/**
 * mytype 0 shows the loading overlay and, on failure, the retry panel; any other value leaves the
 * screen as it is. page is sent as text, so 1 becomes "1".
 */
private void getdata(final int mytype, final String jbid, final int page){
	String url = Api.DOCTOR_DIS;
	if(mytype==0)
	setLoadingshow();
	MyOkhttpUtils http=new MyOkhttpUtils();
	Map<String,String> map=new HashMap<>();
	map.put("disid",jbid);
	map.put("page",page+"");
	map.put("pagesize","10");
	http.post(url, map, new MyCallback() {
		@Override
		public void onFailure(String request) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(mytype==0)
					setLoadingagainshow();
				}
			});
		}

		@Override
		public void onSucceed(final String json) {
			runOnUiThread(new Runnable() {
				@Override public void run() {
					System.out.println("mybody===" + json);
					try {
						JSONObject objc0 =new JSONObject(json);
						String Status =objc0.optString("Status","");
						// A missing Data field becomes "[]", which gives an empty list when Status
						// is "1".
						String Data =objc0.optString("Data","[]");
						if(Status.equals("1")){
							JSONArray array0=new JSONArray(Data);
							// Rows are appended to the list emptied here, so a retry after a
							// partial success does not duplicate entries.
							list.clear();
							// Any field missing from a row becomes "", so a bean is still built
							// for it.
							for (int i=0;i<array0.length();i++){
								JSONObject objc1=array0.getJSONObject(i);
								String ID =objc1.optString("ID","");
								String Name =objc1.optString("Name","");
								String  Img= objc1.optString("Himg","");
								String Title =objc1.optString("Title","");
								String  BeGood =objc1.optString("BeGood","");
								String  Score =objc1.optString("Score","");
								String Remark =objc1.optString("Remark","");
								String HName =objc1.optString("HName","");
								String Hits =objc1.optString("Hits","");
								String KsName =objc1.optString("KsName","");
								DoctorBean bean=new DoctorBean();
								bean.setId(ID);
								bean.setName(Name);
								bean.setImg(Img);
								// The adapter reads attributes by position: 1=title, 2=score,
								// 3=speciality, 4=remark, 5=hospital, 6=hits, 7=department. Change
								// this order only together with DoctorAdp.
								bean.setAttribute1(Title);
								bean.setAttribute2(Score);
								bean.setAttribute3(BeGood);
								bean.setAttribute4(Remark);
								bean.setAttribute5(HName);
								bean.setAttribute6(Hits);
								bean.setAttribute7(KsName);
								list.add(bean);

							}
							// The adapter is notified once, after the whole array has been copied
							// into the list.
							adp.notifyDataSetChanged();
							loading_view.setVisibility(View.GONE);
						}else{
							if(mytype==0)
							setLoadingagainshow();
						}
					}catch (Exception e){
						System.out.println("加载失败2=="+e);
						// If parsing fails partway, the beans added before the failure stay in the
						// list and are drawn.
						adp.notifyDataSetChanged();
						if(mytype==0)
						setLoadingagainshow();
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
	@Override
	public void onClick(View v) {
		int id=v.getId();
		if(id==R.id.loading_again){
			// Retry reloads page 1 with mytype 0, so the overlay shows again while it loads.
			getdata(0,jbid,1);
		}

	}
}
