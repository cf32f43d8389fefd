/*
 * Base for all screens. It drops the title bar in onCreate and forces portrait on each resume. It
 * also provides helpers that subclasses and layouts call. onBack and toastT take a View so that a
 * layout's onClick attribute can bind to them directly.
 */
package com.tormelin.qianyizaixian.aty;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

public class BaseActivity extends Activity {
	@Override
	protected void onResume() {
		// The check avoids requesting portrait again when it is already set.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, which subclasses call only after super.onCreate
		// returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public void onBack(View v) {
		finish();
	}

	public void toastString(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows a fixed "feature in development" message, whatever view triggered it.
	 */
	public void toastT(View v) {
		Toast.makeText(this, "该功能开发中！", Toast.LENGTH_SHORT).show();
	}
}
