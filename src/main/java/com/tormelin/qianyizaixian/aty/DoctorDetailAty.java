/*
 * Shows one doctor's profile, filled first from the launching intent's extras and then from a
 * server request for live statistics, the follow state and the latest review. onCreate reads the
 * extras, draws a stats line with empty values and calls getdata. getdata's callback runs on the
 * UI thread and stores TO_IM_ID, doctor_status and attention, then sets isload. onClick reads that
 * state: the chat button needs doctor_status and TO_IM_ID, and the follow button does nothing
 * until isload is true. setattention sends a follow or cancel request and flips attention only
 * after the server answers with Status "1".
 */
package com.tormelin.qianyizaixian.aty;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tormelin.qianyizaixian.DemoHelper;
import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.api.ConstantSMS;
import com.tormelin.qianyizaixian.myinterface.MyCallback;
import com.tormelin.qianyizaixian.utils.MyOkhttpUtils;
import com.tormelin.qianyizaixian.utils.PermissionUtils;
import com.tormelin.qianyizaixian.view.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorDetailAty extends BaseActivity implements View.OnClickListener {
private CircleImageView img;
    private TextView name,kszw,attribute,jj,pl_name,pl_c,pl_t;
    private RatingBar pl_s;
    /**
     * Stays empty until getdata succeeds, and the chat button refuses to open while it is empty.
     */
    private String TO_IM_ID="";
    /**
     * Both strings are spliced into the opening of <font> tags: html_c for label text, html_c1 for
     * value text.
     */
    private String html_c="style=\"color:#808080;margin-left:8px\"";
    private String html_c1="color=\"#FB9F20\"";
private View doc_wz_tw,pl_p,gz,loading_view,fail_view;
    private TextView comment,loading_again,loading;
    /**
     * attention holds "1" when followed; any other value is treated as not followed. user_id is
     * "0" when no login is stored.
     */
    private String doctor_id="0",user_id="0",img_str="",name_str="",ks_str="",yy_str="",jj_str="",zw_str="",attention="0";
private ProgressDialog dialog;
    /**
     * Set to true only by a successful getdata, so follow clicks made before then are silently
     * ignored.
     */
    private boolean isload=false;
private ImageView gz_img;
    private TextView gz_txt;
    private int gz_img_y= R.mipmap.xing,gz_img_n=R.mipmap.xing_n;
	/**
	 * Empty until getdata sets it, so before that the chat button always shows the not-signed
	 * toast.
	 */
	private String doctor_status="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_detail);
// Read once at creation and sent with both requests; "0" when the "login" preferences hold no
// user_id.
user_id=getSharedPreferences("login",MODE_PRIVATE) .getString("user_id","0");
		// One dialog serves both follow and cancel; onClick replaces its message before each
		// request.
		dialog=new ProgressDialog(this);
		dialog.setMessage("正在添加关注...");
		findId();
		// getExtras() must be non-null here; a missing key yields null for that field.
		img_str=getIntent().getExtras().getString("img");
		name_str=getIntent().getExtras().getString("name");
		ks_str = getIntent().getExtras().getString("ks");
		yy_str = getIntent().getExtras().getString("yy");
		jj_str=getIntent().getExtras().getString("jj");
		doctor_id = getIntent().getExtras().getString("doctor_id");
		zw_str=getIntent().getExtras().getString("zw_str");
		// Picasso loads the photo asynchronously, so the view may be blank at first.
		Picasso.with(DoctorDetailAty.this).load(img_str).into(img);
		name.setText(name_str);
		kszw.setText(ks_str + "  " + yy_str);
		// Placeholder stats with empty values; getdata later rebuilds this line with the fetched
		// numbers.
		String attribute_str="<font "+html_c+">服务患者</font>";
		attribute_str=attribute_str+"<font "+html_c1+">"+""+"</font>";
		attribute_str=attribute_str+"   <font "+html_c+">好评率</font>";
		attribute_str=attribute_str+"<font "+html_c1+">"+""+"</font>";
		attribute.setText(Html.fromHtml(attribute_str));
		jj.setText(jj_str);
		// Called after findId because its callbacks write to the views found there.
		getdata();
	}
	private void findId(){
		comment=(TextView)findViewById(R.id.comment);
		jj=(TextView)findViewById(R.id.jj);
		img=(CircleImageView)findViewById(R.id.img);
		name=(TextView)findViewById(R.id.name);
		kszw=(TextView)findViewById(R.id.kszw);
		attribute=(TextView)findViewById(R.id.attribute);
		doc_wz_tw=findViewById(R.id.doc_wz_tw);
		pl_p=findViewById(R.id.pl_p);
		pl_name=(TextView)findViewById(R.id.pl_name);
		pl_c=(TextView)findViewById(R.id.pl_c);
		pl_s=(RatingBar)findViewById(R.id.pl_s);
		pl_t=(TextView)findViewById(R.id.pl_t);
		gz=findViewById(R.id.gz);
		gz_img=(ImageView)findViewById(R.id.gz_img);
		gz_txt=(TextView)findViewById(R.id.gz_txt);
		loading_again=(TextView)findViewById(R.id.loading_again);
		loading=(TextView)findViewById(R.id.loading);
		loading_view=findViewById(R.id.loading_view);
		fail_view=findViewById(R.id.loading_fail);
		loading_again.setOnClickListener(this);
		doc_wz_tw.setOnClickListener(this);
		comment.setOnClickListener(this);
		gz.setOnClickListener(this);
	}

	/**
	 * Loading state: overlay and spinner text shown, retry panel hidden.
	 */
	private void setLoadingshow() {
		loading_view.setVisibility(View.VISIBLE);
		fail_view.setVisibility(View.GONE);
		loading.setVisibility(View.VISIBLE);
	}

	/**
	 * Failure state: overlay stays, spinner text hidden and retry panel shown so loading_again can
	 * be tapped.
	 */
	private void setLoadingagainshow() {
		loading_view.setVisibility(View.VISIBLE);
		fail_view.setVisibility(View.VISIBLE);
		loading.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View v) {
int id=v.getId();
		if(id==R.id.loading_again){
			getdata();
		}
		if(id==R.id.comment){
			Intent intent=new Intent(DoctorDetailAty.this,CommentAty.class);
			intent.putExtra("doctor_id",doctor_id);
			startActivity(intent);
		}
		if(id==R.id.doc_wz_tw){
			if(ConstantSMS.getInstance().islogin(DoctorDetailAty.this)){
				// Chat needs permissions first; if they are missing, PermissionUtils is asked to
				// request them with code 3000021 and the click ends.
				if(!PermissionUtils.checkMyPermissionsqy(DoctorDetailAty.this)){
					PermissionUtils.setPermissionUtilsqy(DoctorDetailAty.this,3000021);
					toastString("请先设置应用权限！");
					return;
				}
				// Chat opens only when doctor_status is exactly "58" and an IM id was loaded;
				// otherwise the not-signed toast is shown.
				if(doctor_status.equals("58")&&!TO_IM_ID.equals("")) {
					// Comparing the doctor's IM name with the logged-in user's IM name keeps users
					// from opening a chat with themselves.
					if(TO_IM_ID.equals(ConstantSMS.getInstance().getUser(DoctorDetailAty.this).getIm_name())){
						toastString("您不能咨询自己！");
					}else{
						Intent intent= new Intent(DoctorDetailAty.this, ChatActivity.class);
						// The doctor's IM id, photo and name are registered with DemoHelper before
						// ChatActivity starts.
						DemoHelper.getInstance().setcontactList(TO_IM_ID,img_str,name_str);
						intent.putExtra("type","1");
						intent.putExtra("title", name_str);
						intent.putExtra("img_str", img_str);
						intent.putExtra("name_str", name_str);
						intent.putExtra("userId",TO_IM_ID);
						intent.putExtra("myname",ConstantSMS.getInstance().getUser(DoctorDetailAty.this).getPhone());
						intent.putExtra("myimg",ConstantSMS.getInstance().getUser(DoctorDetailAty.this).getAvatar());
						intent.putExtra("myzw",ConstantSMS.getInstance().getUser(DoctorDetailAty.this).getAttribute1());
						intent.putExtra("mytype",ConstantSMS.getInstance().getUser(DoctorDetailAty.this).getAttribute2());
						startActivity(intent);
					}
				}else{
					toastString("该医生还未签约！");
				}
			}else{
				toastString("您还未登录，请先登录！");
			}
		}
		if(id==R.id.gz){
			if(ConstantSMS.getInstance().islogin(DoctorDetailAty.this)) {
				if(isload){
					String type;
					// The request type follows the current state: "1" sends "cancel", any other
					// value sends "attention".
					if(attention.equals("1")){
						dialog.setMessage("正在取关...");
						type="cancel";
					}else{
						dialog.setMessage("正在添加关注...");
						type="attention";
					}
					setattention(type);
				}
			}else{
				toastString("您还未登录，请先登录！");
			}

		}
	}

	/**
	 * Posts page 1 with pagesize 10, plus doctor_id and user_id, so the reply can carry this
	 * user's follow state for the doctor.
	 */
	private void getdata(){
		setLoadingshow();
		String url = Api.DOCTOR_IMINFOANDESTIMATE;
		MyOkhttpUtils http=new MyOkhttpUtils();
		Map<String,String> map=new HashMap<>();
		map.put("page","1");
		map.put("pagesize","10");
		map.put("doctor_id",doctor_id);
		map.put("user_id",user_id);
		http.post(url, map, new MyCallback() {
			@Override
			public void onFailure(String request) {
				// View updates are handed to the UI thread, because the views must be changed from
				// that thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setLoadingagainshow();
					}
				});
			}

			@Override
			public void onSucceed(final String json) {
				System.out.println("json===="+json);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject  objc=new JSONObject(json);
							// Only Status "1" counts as success. optString returns a nested
							// object's JSON text, so Data parses whether the server sends an
							// object or a string.
							if(objc.optString("Status","").equals("1")){
								String Data = objc.optString("Data", "");
								JSONObject objc_data=new JSONObject(Data);
								TO_IM_ID =objc_data.optString("DoctorImName", "");
								String Hits = objc_data.optString("Hits", "");
								attention = objc_data.optString("attention", "0");
								doctor_status = objc_data.optString("doctor_status", "0");
								String Score = objc_data.optString("Score", "0");
								// The follow icon and label take their first state from the server
								// here.
								if(attention.equals("1")){
									gz_img.setImageResource(gz_img_y);
									gz_txt.setText("取关");
								}else{
									gz_img.setImageResource(gz_img_n);
									gz_txt.setText("关注");
								}
								isload=true;
								String attribute_str="<font "+html_c+">服务患者:</font>";
								attribute_str=attribute_str+"<font "+html_c1+">"+Hits+"</font>";
								attribute_str=attribute_str+"<font "+html_c+">好评率:</font>";
								attribute_str=attribute_str+"<font "+html_c1+">"+Score+"</font>";
								attribute.setText(Html.fromHtml(attribute_str));
								// A missing EstimateList becomes "[]", which hides the review
								// panel; only the first review is shown.
								JSONArray array=new JSONArray(objc_data.optString("EstimateList","[]"));
								if(array.length()>0){
									pl_p.setVisibility(View.VISIBLE);
									pl_name.setText(array.getJSONObject(0).optString("UserName",""));
									pl_c.setText(array.getJSONObject(0).optString("Content",""));
									pl_t.setText(array.getJSONObject(0).optString("Date",""));
									String Score_list_str=array.getJSONObject(0).optString("Score","");
									// A score that does not parse shows five stars; for example ""
									// throws NumberFormatException and gives a rating of 5.
									try {
										float Score_float = Float.parseFloat(Score_list_str);
										pl_s.setRating(Score_float);
									}catch (Exception e){
										pl_s.setRating(5);
									}
								}else{
									pl_p.setVisibility(View.GONE);
								}
								// The overlay is hidden only on this success path; any other
								// result leaves the retry panel showing.
								loading_view.setVisibility(View.GONE);
							}else{
								setLoadingagainshow();
							}

						}catch (Exception e){
							System.out.println("e===="+e);
							setLoadingagainshow();
						}

					}
				});
			}
		});
	}

	private void setattention(String type){
		// Shown before the request and dismissed in both the failure and success callbacks.
		dialog.show();
		String url = Api.USERATTENTION_ATTENTION;
		MyOkhttpUtils http=new MyOkhttpUtils();
		Map<String,String> map=new HashMap<>();
		map.put("type",type);
		map.put("doctor_id",doctor_id);
		map.put("user_id",user_id);
		http.post(url, map, new MyCallback() {
			@Override
			public void onFailure(String request) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
						toastString("操作失败！");
					}
				});
			}

			@Override
			public void onSucceed(final String json) {
				System.out.println("json===="+json);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							dialog.dismiss();
							JSONObject objc=new JSONObject(json);
							if(objc.optString("Status","").equals("1")){
								// Only the Status field is read; attention is toggled locally, "1"
								// to "0" and anything else to "1", and the icon is redrawn from
								// the new value.
								if(attention.equals("1")){
									attention="0";
								}else{
									attention="1";
								}
								if(attention.equals("1")){
									gz_img.setImageResource(gz_img_y);
									gz_txt.setText("取关");
								}else{
									gz_img.setImageResource(gz_img_n);
									gz_txt.setText("关注");
								}
							}else{
								toastString("操作失败！");
							}
						}catch (Exception e){
							toastString("操作失败！");
						}
					}
				});
			}
		});
	}
}
