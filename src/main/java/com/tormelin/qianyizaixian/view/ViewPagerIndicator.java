/*
 * Builds one clickable title per ViewPager page in a horizontal row and keeps the row and the
 * pager in step both ways. A tap on a title sets the pager's current item. The pager's
 * page-selected callback then recolours the titles and scrolls the enclosing BounceScrollView.
 * Call setTabItemTitles before setViewPager: highLight finds titles by page position and uses
 * mScrollView, and only setViewPager assigns it.
 */
package com.tormelin.qianyizaixian.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.qianyizaixian.R;

import java.util.List;

/**
 * 指示栏：一行标题，当前页的标题高亮。跟随ViewPager翻页，点击标题切换页卡，并滚动外层的
 * BounceScrollView让选中的标题可见。
 */
public class ViewPagerIndicator extends LinearLayout {

	private ViewPager mViewPager;
	private BounceScrollView mScrollView;

	/**
	 * Kept in a field so that setViewPager removes and re-adds the same instance; a new listener
	 * object on each call would not match on removal.
	 */
	private ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			highLight(position);
		}
	};

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	/**
	 * 设置标题：每个标题一个TextView，旧的先清除。
	 */
	public void setTabItemTitles(List<String> titles) {
		// Any earlier titles are discarded, so calling this again rebuilds the row instead of
		// appending to it.
		removeAllViews();
		// Converts 12 dp to pixels for the screen density; at xhdpi, which is two pixels per dp,
		// this gives 24 px on each side.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		for (int i = 0; i < titles.size(); i++) {
			// Copied into a final local for the click listener. The listener reads mViewPager only
			// when clicked, so it relies on setViewPager having run first.
			final int index = i;
			TextView tv = new TextView(getContext());
			tv.setText(titles.get(i));
			tv.setTextSize(16);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(padding, 0, padding, 0);
			tv.setTextColor(getResources().getColor(R.color.color_40));
			tv.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			addView(tv);
		}
	}

	/**
	 * 关联ViewPager和外层的scrollview，并选中第pos页。list是栏目数据，每页一项；标题已由
	 * setTabItemTitles给出。
	 */
	public void setViewPager(ViewPager viewPager, BounceScrollView scrollView, int pos,
			List<Object> list) {
		mViewPager = viewPager;
		mScrollView = scrollView;
		// 重新加载时会再次调用，先移除旧的监听
		mViewPager.removeOnPageChangeListener(pageListener);
		// This is called directly as well, because the listener is not told anything when pos is
		// already the pager's current page.
		mViewPager.addOnPageChangeListener(pageListener);
		mViewPager.setCurrentItem(pos);
		highLight(pos);
	}

	/**
	 * 高亮第position个标题，并把它滚到scrollview中间。
	 */
	private void highLight(int position) {
		// Every child is recoloured, so the earlier highlight is cleared without tracking which
		// title it was.
		for (int i = 0; i < getChildCount(); i++) {
			TextView tv = (TextView) getChildAt(i);
			tv.setTextColor(getResources().getColor(
					i == position ? R.color.color_main : R.color.color_40));
		}
		// getChildAt returns null for a position outside the children, for example when there are
		// fewer titles than pages. The scroll is then skipped, and the loop above has dimmed every
		// title.
		View selected = getChildAt(position);
		if (selected != null) {
			// Centres the title: with its left edge at 300 px, a width of 100 and a scroll view
			// 360 wide, the target is 300 - (360 - 100) / 2 = 170.
			mScrollView.smoothScrollTo(selected.getLeft()
					- (mScrollView.getWidth() - selected.getWidth()) / 2, 0);
		}
	}
}
