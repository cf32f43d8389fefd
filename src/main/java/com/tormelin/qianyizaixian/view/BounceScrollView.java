/*
 * Converts a fixed 40 dp overshoot into pixels once, turns overscroll on and the scrollbar off,
 * and then passes that pixel limit to every overScrollBy call in place of the value it receives.
 */
package com.tormelin.qianyizaixian.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 弹性滑动的横向scrollview：拖过两端时可多拉出一段，松手后弹回。
 */
public class BounceScrollView extends HorizontalScrollView {

	private static final int MAX_OVER_SCROLL_DP = 40;// 最多拉出的距离
	private int maxOverScroll;

	public BounceScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Computed once at construction; at density 3 this is 120 px.
		maxOverScroll = (int) (MAX_OVER_SCROLL_DP * getResources().getDisplayMetrics().density);
		// With the default mode, the platform sets the overscroll limit to zero when the content
		// is narrower than the view; ALWAYS keeps the overshoot available in that case too.
		setOverScrollMode(OVER_SCROLL_ALWAYS);
		setHorizontalScrollBarEnabled(false);
	}

	/**
	 * Lets a drag pass the ends by up to maxOverScroll; HorizontalScrollView springs back on
	 * release.
	 */
	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
			int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
			boolean isTouchEvent) {
		// Only the horizontal limit is replaced; the deltas, ranges and vertical limit pass
		// through unchanged.
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScroll, maxOverScrollY, isTouchEvent);
	}
}
