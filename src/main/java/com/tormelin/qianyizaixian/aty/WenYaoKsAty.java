/*
 * Shows the wenyaoks layout and adds nothing beyond BaseActivity's creation.
 */
package com.tormelin.qianyizaixian.aty;

import android.os.Bundle;

import com.tormelin.qianyizaixian.R;

public class WenYaoKsAty extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wenyaoks);
	}
	
}
