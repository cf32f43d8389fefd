/*
 * Shows the hospital detail screen. It sets the title and has Picasso load one fixed remote image.
 * No intent extras are read, so each opening shows the same picture.
 */
package com.tormelin.qianyizaixian.aty;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.qianyizaixian.R;
import com.squareup.picasso.Picasso;

public class HospitalDetailAty extends BaseActivity {
	private ImageView simpledraweeview;
	private TextView title_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hospital_detail);
		findId();
		simpledraweeview = (ImageView)findViewById(R.id.simpledraweeview);
		// Picasso loads the image asynchronously and then sets it on the view.
		Picasso.with(HospitalDetailAty.this)
				.load("http://pic26.nipic.com/20121227/10193203_131357536000_2.jpg").into(simpledraweeview);
	}

	private void findId(){
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("医院信息");
	}
}
