/*
 * Builds a ViewPager in its constructor and fills it through initData, which stores the image
 * addresses and banner data, sizes the indicator and sets the adapter. startCarousel posts
 * turnPage, which moves one page forward, wraps from the last page to the first and posts itself
 * again every DELAY ms on the same Handler. onDetachedFromWindow removes that post. Swipes and
 * timer turns both reach the indicator through the page-change listener.
 */
package com.tormelin.qianyizaixian.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.tormelin.qianyizaixian.R;
import com.tormelin.qianyizaixian.aty.ArticleAty;
import com.tormelin.qianyizaixian.bean.BannerBean;

import java.util.ArrayList;

/**
 * 轮播广告栏：ViewPager翻看广告图片，定时自动翻页，点击图片打开对应的文章。
 */
public class SlideShowView extends FrameLayout {

	private static final int DELAY = 4000;// 自动翻页间隔（毫秒）

	private Context context;
	private ViewPager viewPager;
	/**
	 * Starts as an empty array, so the adapter reports 0 pages before initData.
	 */
	private String[] imgs = new String[0];
	private ArrayList<BannerBean> banerlist;
	private BannerFlowIndicator indicator;
	private Handler handler = new Handler();

	private Runnable turnPage = new Runnable() {
		@Override
		public void run() {
			// The modulo wraps the last page back to the first: with 3 images on page 2, (2 + 1) %
			// 3 = 0.
			viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imgs.length);
			// Posting itself again keeps the carousel turning every 4 s from a single
			// startCarousel call until the post is removed.
			handler.postDelayed(this, DELAY);
		}
	};

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// indicator is assigned only in initData, and this listener calls it on every page
				// change.
				indicator.setSeletion(position);
			}
		});
	}

	/**
	 * 设置数据：图片地址和广告数据一一对应，indicator跟随当前页。
	 */
	public void initData(Context context, String[] imgs, BannerFlowIndicator indicator,
			ArrayList<BannerBean> banerlist) {
		this.context = context;
		this.imgs = imgs;
		this.indicator = indicator;
		this.banerlist = banerlist;
		// The indicator is sized before the adapter is set, so it has the dot count when the first
		// page shows.
		indicator.setCount(imgs.length);
		viewPager.setAdapter(new BannerAdapter());
	}

	/**
	 * 开始自动翻页；重复调用只保留一个定时任务。
	 */
	public void startCarousel() {
		// Removing first keeps at most one pending post, so calling this twice still turns one
		// page per 4 s.
		handler.removeCallbacks(turnPage);
		handler.postDelayed(turnPage, DELAY);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes the pending post so turnPage does not keep running after the view has left the
		// window.
		handler.removeCallbacks(turnPage);
		super.onDetachedFromWindow();
	}

	private class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgs.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView, returned by instantiateItem, so a plain
			// identity test is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setBackgroundColor(getResources().getColor(R.color.color_E0));
			// When the address is empty, Picasso is skipped and the page shows only its color_E0
			// background.
			if (!imgs[position].equals("")) {
				Picasso.with(context).load(imgs[position]).into(imageView);
			}
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 广告没有发布时间，time_str为空
					Intent intent = new Intent(context, ArticleAty.class);
					// position is the page index, so banerlist must have an entry at every index
					// of imgs, in the same order.
					intent.putExtra("id", banerlist.get(position).getArticleID());
					intent.putExtra("time_str", "");
					context.startActivity(intent);
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page's ImageView is removed here, and a new one is built the next time
			// instantiateItem is called for that position.
			container.removeView((View) object);
		}
	}
}
