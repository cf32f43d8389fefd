/*
 * Shows a splash screen where the image and the skip label fade in over 1.5 seconds, then opens
 * the main tab screen after 3 seconds and closes itself. Tapping skip opens the main screen at
 * once and sets istointent so the delayed task does not open it again. onDestroy cancels the
 * delayed task so leaving early opens nothing.
 */
package com.tormelin.qianyizaixian.aty;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.qianyizaixian.R;

public class WelcomeAty extends BaseActivity {
	private ImageView view;
	private Animation alphaAnimation=null;
	private TextView tiaoguo;

	/**
	 * Set only by the skip tap and read by the delayed task.
	 */
	private boolean istointent=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		view=(ImageView)findViewById(R.id.welcome);
		tiaoguo=(TextView)findViewById(R.id.tiaoguo);
		// 加载动画
		alphaAnimation = new AlphaAnimation(0, 1);
		// One set with a shared interpolator, started on both views, so they fade in together.
		AnimationSet animationSet= new AnimationSet(true);
		animationSet.addAnimation(alphaAnimation);
		animationSet.setDuration(1500);

		view.startAnimation(animationSet);
		tiaoguo.startAnimation(animationSet);

		handler=new Handler();
		mRunnable=new Runnable() {
			@Override
			public void run() {
				if(!istointent){

				Intent intent = new Intent(WelcomeAty.this, TabhostAty.class);
				startActivity(intent);
				}
				// Runs whether or not skip was tapped, so the splash always closes when the delay
				// ends.
				finish();

			}
		};
		handler.postDelayed(mRunnable,3*1000);
		tiaoguo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag stops the delayed runnable, and a second tap, from opening a second
				// main screen. The splash itself still stays until the runnable calls finish.
				if(!istointent){
				istointent=true;
				Intent intent = new Intent(WelcomeAty.this, TabhostAty.class);
				startActivity(intent);
				}
			}
		});
	}
	
	// A splash left before its time (Back) opens nothing more.
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(mRunnable);
		super.onDestroy();
	}

	/**
	 * Assigned in onCreate, which always runs before onDestroy reads them.
	 */
	private Handler handler;
	private Runnable mRunnable;
}
