/*
 * Shows the installed version name and a logout button. The button appears only when ConstantSMS
 * reports a login. Tapping it shows a blocking progress dialog and calls ConstantSMS.logout. Both
 * callbacks post their UI work back with runOnUiThread. Each callback dismisses the dialog, but
 * only success hides the button.
 */
package com.tormelin.qianyizaixian.aty;

import android.app.ProgressDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.api.ConstantSMS;
import com.tormelin.qianyizaixian.myinterface.MyCallback;

public class AboutAty extends BaseActivity implements OnClickListener {

	private TextView logout;
	private TextView versionName;
	private ProgressDialog mydialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		mydialog = new ProgressDialog(AboutAty.this);
		// Because the dialog cannot be dismissed by the user, only the logout callbacks can close
		// it.
		mydialog.setCancelable(false);// 点不消失
		mydialog.setMessage("正在退出登录...");
		((TextView) findViewById(R.id.title_name)).setText("关于");

		logout = (TextView) findViewById(R.id.logout);
		versionName = (TextView) findViewById(R.id.versionName);
		logout.setOnClickListener(this);

		// 获取软件版本号
		String versionName_str = "当前版本:";
		PackageManager manager = this.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(),
					0);
			String myversionName = info.versionName;
			versionName_str = versionName_str + "  v" + myversionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Visibility is decided once here, so a login made elsewhere while this screen is open is
		// not reflected until it is recreated.
		if (ConstantSMS.getInstance().islogin(AboutAty.this)) {
			logout.setVisibility(View.VISIBLE);
		} else {
			logout.setVisibility(View.GONE);
		}
		versionName.setText(versionName_str);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logout:
			mydialog.show();
			ConstantSMS.getInstance().logout(this, new MyCallback() {
				@Override
				public void onSucceed(String json) {
					// UI changes go through runOnUiThread because the callback is not guaranteed
					// to arrive on the main thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(AboutAty.this, "退出登录成功！", Toast.LENGTH_SHORT).show();
							mydialog.dismiss();
							// islogin now returns false, so the button is hidden to match.
							logout.setVisibility(View.GONE);
						}
					});

				}

				@Override
				public void onFailure(final String request) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(AboutAty.this,
									"退出登录失败：" + request, Toast.LENGTH_SHORT).show();
							mydialog.dismiss();
						}
					});

				}
			});
			break;
		}
	}
}
