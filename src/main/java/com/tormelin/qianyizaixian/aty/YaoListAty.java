/*
 * Sets no layout and adds nothing beyond BaseActivity's creation.
 */
package com.tormelin.qianyizaixian.aty;

import android.os.Bundle;

public class YaoListAty extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
