/*
 * Runs the app's main screen, which hosts four tab activities switched by a radio group and sends
 * the Back key to the home screen instead of closing. On creation it also checks for a newer app
 * version. newsapk posts the installed version code, and a higher server version opens newsDialod.
 * Accepting starts download, which shows progress, checks the file with isSameSignature and starts
 * the package installer. A failed download, signature check or install start falls back to
 * newsWebView, which offers to open the download link in a browser.
 */
package com.tormelin.qianyizaixian.aty;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.api.Head;
import com.tormelin.qianyizaixian.myinterface.MyCallback;
import com.tormelin.qianyizaixian.myinterface.ReqProgressCallBack;
import com.tormelin.qianyizaixian.utils.MyOkhttpUtils;
import com.tormelin.qianyizaixian.utils.PermissionUtils;
import com.tormelin.qianyizaixian.view.CustomDialog;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TabhostAty extends TabActivity implements RadioGroup.OnCheckedChangeListener {
	private RadioGroup radioGroup;
	private TabHost tabHost;
	// 声明每个Activity对应的Tab
	
	private String Tab1 = "TAB1";
	private String Tab2 = "TAB2";
	private String Tab3 = "TAB3";
	private String Tab4 = "TAB4";
	/**
	 * Set in onCreate to the latest created instance; the install step uses it as the Context for
	 * FileProvider.
	 */
	public static TabhostAty aty;
	public static String num = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The version check is asynchronous, so calling it before setContentView is fine; its
		// dialog appears later on the UI thread.
		newsapk();
		// Lays content out behind transparent status and navigation bars; LIGHT_STATUS_BAR asks
		// for dark status icons, which the platform honours from API 23.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(
			View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			window.setNavigationBarColor(Color.TRANSPARENT);
		}
		setContentView(R.layout.new_tabhost);
		// Asks for permissions with request code 3000021 when the check fails; setup below goes on
		// without waiting for the answer.
		if(!PermissionUtils.checkMyPermissionsqy(this)){
			PermissionUtils.setPermissionUtilsqy(this,3000021);
			}
		aty=this;
		radioGroup = (RadioGroup) this.findViewById(R.id.tab_group_container);
		radioGroup.setOnCheckedChangeListener(this);
		tabHost = this.getTabHost();
		Intent intent1 = new Intent(this, Tab1Aty.class);
		Intent intent2 = new Intent(this, Tab2Aty.class);
		Intent intent3 = new Intent(this, Tab3Aty.class);
		Intent intent4 = new Intent(this, Tab4Aty.class);
		// Each tab's tag doubles as its indicator text, and onCheckedChanged selects tabs by these
		// same tags, so the two must stay in step.
		TabHost.TabSpec tab1 = tabHost.newTabSpec(Tab1).setIndicator(Tab1)
		.setContent(intent1);
		TabHost.TabSpec tab2 = tabHost.newTabSpec(Tab2).setIndicator(Tab2)
		.setContent(intent2);
		TabHost.TabSpec tab3 = tabHost.newTabSpec(Tab3).setIndicator(Tab3)
		.setContent(intent3);
		TabHost.TabSpec tab4 = tabHost.newTabSpec(Tab4).setIndicator(Tab4)
		.setContent(intent4);
		tabHost.addTab(tab1);
		tabHost.addTab(tab2);
		tabHost.addTab(tab3);
		tabHost.addTab(tab4);
		tabHost.setCurrentTabByTag(Tab1);
		}
	
	
	@Override
	protected void onDestroy()
	{

		super.onDestroy();
	}
	
	//返回键回到桌面
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// The home activity is resolved again on every key event, not only for Back.
		final PackageManager pm = getPackageManager();
		ResolveInfo homeInfo =
			pm.resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory
							   (Intent.CATEGORY_HOME), 0);
		boolean back=false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			// Back on key-down launches the home activity as a new task and consumes the event, so
			// this activity is never finished by Back; the matching key-up goes to the default
			// handling.
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				ActivityInfo ai = homeInfo.activityInfo;
				Intent startIntent = new Intent(Intent.ACTION_MAIN);
				startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				startIntent
					.setComponent(new ComponentName(ai.packageName, ai.name));
				startActivitySafely(startIntent);
				back= true;
			}else{
				back= super.dispatchKeyEvent(event);
			}
		}
		else
		{
			back= super.dispatchKeyEvent(event);
		}
		return back;
		}
	
	//选项卡的点击事件
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		// Ids other than the four buttons are ignored and leave the current tab unchanged.
		switch(checkedId)
		{
			case R.id.btn1:
				tabHost.setCurrentTabByTag(Tab1);
				break;
			case R.id.btn2:
				tabHost.setCurrentTabByTag(Tab2);
				break;
			case R.id.btn3:
				tabHost.setCurrentTabByTag(Tab3);
				break;
			case R.id.btn4:
				tabHost.setCurrentTabByTag(Tab4);
				break;
		}
	}
		
	/**
	 * Adds NEW_TASK and turns a missing or forbidden activity into a short toast instead of a
	 * crash.
	 */
	private void startActivitySafely(Intent intent)
	{
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try
		{
			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(this, "null", Toast.LENGTH_SHORT)
				.show();
		}
		catch (SecurityException e)
		{
			Toast.makeText(this, "null", Toast.LENGTH_SHORT)
				.show();
		}
		}
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		}
		
	//获取版本更新
	private void newsapk(){
		PackageManager manager; 
	    PackageInfo info = null; 
		try{
		manager = this.getPackageManager(); 
		info = manager.getPackageInfo(this.getPackageName(), 0); 
		int version = info.versionCode; 
		String url = Api.GETVERSION;
		MyOkhttpUtils http=new MyOkhttpUtils();
		Map<String,String> map=new HashMap<>();
		map.put("VersionValue",""+version);
		map.put("isok",Head.isOk());
		
		http.post(url, map, new MyCallback() {
				@Override
				public void onFailure(String request) {
					System.out.println("版本检测失败："+request);
				}

				@Override
				public void onSucceed(final String json) {
					// The parsing moves to the UI thread because a match leads straight to
					// building a dialog.
					runOnUiThread(new Runnable(){
							@Override
							public void run() {

								try {
									System.out.println("版本检测："+json);
									JSONObject jsonObject=new JSONObject(json);
									String id = jsonObject.optString("ID","-1");
									if(!id.equals("-1")){
										int v1 = jsonObject.optInt("VersionValue",0);
										System.out.println("v1==="+v1);
										System.out.println("version==="+version);
										System.out.println("version==="+(v1>version));
										if(v1>version){
										String description = jsonObject.optString("VersionDescription","");
										String url = jsonObject.optString("VersionUrl","");
										String name = jsonObject.optString("VersionName","");
										newsDialod(description,url,name);
										}
										}
									}catch (Exception e){
									
									}
								}
						});
					}
				});
		}catch(Exception e){
			// Reached mainly if the own package info cannot be read, in which case no request is
			// sent.
			e.printStackTrace(); 
			}
	}
	
	/**
	 * Shows the server's description with Update and Cancel buttons; only Update goes on to
	 * download.
	 */
	private void newsDialod(String description,final String url,final String name) {
		System.out.println("更新提示！");
		CustomDialog.Builder builder = new CustomDialog.Builder(TabhostAty.this);
		//构建视图
		TextView tView =new TextView(TabhostAty.this);
		tView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
		tView.setTextSize(18);
		tView.setPadding(20, 20, 20, 20);
		tView.setGravity(Gravity.CENTER);
		tView.setText(description);
		builder.setContentView(tView);

		//构建对话框
		builder.setTitle("版本更新");
		builder.setPositiveButton("更新",
		new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String path ="";
				// The APK goes into a QYZX folder on external storage when it is mounted,
				// otherwise into the app cache; the file name embeds VersionName, so each version
				// gets its own file.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					String filedir = Environment.getExternalStorageDirectory().getPath() + "/QYZX";
					File file=new File(filedir);
					file.mkdirs();// 创建文件夹（如果已经存在则不创建）
				//在SD卡创建文件夹需要权限：<uses-permission	android:name="android.permission.WRITE_EXTERNAL_STORAGE" />
				path = filedir + "/黔医在线"+name+".apk";
			}else{
				 path = getCacheDir().getAbsolutePath()+ "/黔医在线"+name+".apk";
			}
				download(url,path);
				}
			});
		builder.setNegativeButton("取消",
		new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		Dialog dialog = builder.create();
		dialog.show();
		}
		
	/**
	 * The progress dialog cannot be cancelled and closes only on the success or failure callback.
	 */
	private void download(final String loadurl,String file) {
		final CustomDialog.Builder builder = new CustomDialog.Builder(this);
		 View tView= LayoutInflater.from(this).inflate(R.layout.download,null);
		final TextView textView_load =(TextView)tView.findViewById(R.id.load_text);
		final ProgressBar bar_load		=(ProgressBar)tView.findViewById(R.id.load_bar);
		builder.setContentView(tView);

		//构建对话框
		builder.setTitle("下载进度");
		final Dialog dialog = builder.create();
		dialog.show();
		dialog.setCancelable(false);
		
	MyOkhttpUtils.downLoadFile(loadurl,file,new ReqProgressCallBack() {
			@Override
			public void onProgress(final long total, final long current) {
				runOnUiThread(new Runnable() {
						@Override
							public void run() {
							// The bar's maximum is reset to the total on every update; the label
							// shows the percentage with two decimals, e.g. total 2,000,000 and
							// current 500,000 give 25.00%.
							bar_load.setMax((int) total);
										bar_load.setProgress((int) current);
										float sub = (float) current / total * 100;

										DecimalFormat nf = new DecimalFormat("0.00");
										String cache_str = nf.format(sub);
								textView_load.setText(cache_str + "%");
							}
						});

			}

					@Override
		public void successCallBack(final File file) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dialog.dismiss();
					// Only an APK with this app's package name and identical signatures is
					// installed; otherwise the user is pointed to the browser.
					if (!isSameSignature(file)) {
						newsWebView(loadurl, "安装包校验失败");
						return;
					}
				try {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Toast.makeText(TabhostAty.this,Build.VERSION.SDK_INT+"",Toast.LENGTH_SHORT).show();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					//第二个参数是清单文件中为 FileProvider 配置的 authorities
					Uri contentUri = FileProvider.getUriForFile(aty, "com.tormelin.qianyizaixian.fileProvider",file);
					intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
						} else {
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						}
					startActivity(intent);

				} catch (Exception e) {
					// Any failure to start the installer shows the exception text and offers the
					// browser instead.
					newsWebView(loadurl,""+e);
					}
							}
						}
					);
				}

				@Override
				public void failedCallBack(final String err) {
					// Runs on the UI thread to close the progress dialog and show the browser
					// fallback with the error text.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							System.out.println("err======" + err);
							dialog.dismiss();
							newsWebView(loadurl,err);
						}
					}
					);
				}
			}
		);
			}
		
	/**
	 * Returns false if the archive cannot be parsed, has no signatures, or names another package,
	 * and on any exception. Otherwise Arrays.equals requires the same number of signatures in the
	 * same order as the installed app.
	 */
	private boolean isSameSignature(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Shows the error with a prompt to update via the browser; choosing Update opens loadurl with
	 * ACTION_VIEW and finishes this screen.
	 */
	private void newsWebView(final String loadurl,String err){
		CustomDialog.Builder builder = new CustomDialog.Builder(TabhostAty.this);
		//构建视图
		TextView tView =new TextView(TabhostAty.this);
		tView.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
		tView.setTextSize(18);
		tView.setPadding(20, 20, 20, 20);
		tView.setGravity(Gravity.CENTER);
		tView.setText("系统更新失败，请尝试浏览器更新！"+err);
		builder.setContentView(tView);

		//构建对话框
		builder.setTitle("提示");
		builder.setPositiveButton("更新",
		new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(loadurl));
				startActivity(intent);
				finish();
				}
			});
		builder.setNegativeButton("取消",
		new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		Dialog dialog = builder.create();
		dialog.show();
			}
}
