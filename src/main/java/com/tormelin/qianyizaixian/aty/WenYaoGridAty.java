/*
 * Shows a grid of departments taken from the "mylist" extra of the starting intent, passing the
 * same list to WYAdp as both its shown and full list.
 */
package com.tormelin.qianyizaixian.aty;

import android.os.Bundle;
import android.widget.GridView;

import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.adp.WYAdp;
import com.tormelin.qianyizaixian.bean.MainGrdBean;

import java.util.ArrayList;

public class WenYaoGridAty extends BaseActivity {

	private ArrayList<MainGrdBean> list = new ArrayList<MainGrdBean>();
	private WYAdp adp;
	private GridView grd_main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wenyaogridaty);

		grd_main = (GridView) findViewById(R.id.grd_main);
		// The intent must carry extras holding a serializable list of MainGrdBean under "mylist".
		list = (ArrayList<MainGrdBean>) this.getIntent().getExtras()
				.getSerializable("mylist");

		adp = new WYAdp(list, list, this, this);
		grd_main.setAdapter(adp);
	}
}
