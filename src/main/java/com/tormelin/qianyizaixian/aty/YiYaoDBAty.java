/*
 * Menu for the medicine database. Each of three handlers opens YiYaoDBListAty with the extra
 * "loadtype" set to "1", "2" or "3" to choose which list it loads.
 */
package com.tormelin.qianyizaixian.aty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tormelin.qianyizaixian.R;

public class YiYaoDBAty extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yiyaodbaty);
		TextView titleName = (TextView) this.findViewById(R.id.title_name);
		titleName.setText("医药数据库");
	}

	/**
	 * Public with a View parameter, as a layout onClick attribute needs; the same holds for the
	 * two handlers below.
	 */
	public void tozhongbiao(View view) {
		Intent intent = new Intent(this, YiYaoDBListAty.class);
		intent.putExtra("loadtype", "1");
		startActivity(intent);
	}

	public void toyibao(View view) {
		Intent intent = new Intent(this, YiYaoDBListAty.class);
		intent.putExtra("loadtype", "2");
		startActivity(intent);
	}

	public void tocfda(View view) {
		Intent intent = new Intent(this, YiYaoDBListAty.class);
		intent.putExtra("loadtype", "3");
		startActivity(intent);
	}
}
