/*
 * Activity that only shows the doctor_detail layout on top of BaseActivity when created.
 */
package com.tormelin.qianyizaixian;

import android.os.Bundle;

import com.tormelin.qianyizaixian.aty.BaseActivity;

public class MainAty extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.doctor_detail);

    }
}
