// A small stand-in for the SmartRefreshLayout library, written for this app.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Holds one content view (its only child in the XML layout) and fills itself with it. Pulling
 * down while the content is at its top reveals the header above it; letting go past the header
 * height starts a refresh. Pulling up while the content is at its end does the same for load
 * more, with a footer below the content. Views are moved directly, without animation.
 */
public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

	private View mContent;
	private ClassicsHeader mHeader;
	private TextView mFooter;
	/** Height of the header and the footer, and how far a pull must go. */
	private int mPullHeight;
	private int mTouchSlop;

	private boolean mEnableLoadMore = true;
	private boolean mEnableLoadMoreWhenContentNotFull = false;
	private boolean mEnableAutoLoadMore = true;
	private OnRefreshListener mRefreshListener;
	private OnLoadMoreListener mLoadMoreListener;

	private boolean mRefreshing;
	private boolean mLoading;
	/** 1 while pulling down, -1 while pulling up, 0 otherwise. */
	private int mDrag;
	private float mDownX, mDownY, mStartY;
	/** How far the content is moved: down is positive. */
	private int mOffset;

	public SmartRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPullHeight = (int) (60 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mContent = getChildAt(0);
		// A plain text footer is built in here; the library uses a ClassicsFooter or a footer
		// given in the XML.
		mFooter = new TextView(getContext());
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setText("正在加载...");
		mFooter.setVisibility(INVISIBLE);
		addView(mFooter);
		setRefreshHeader(new ClassicsHeader(getContext()));
	}

	/**
	 * Only a ClassicsHeader is accepted and nothing is returned; the library takes any
	 * RefreshHeader and returns the layout so calls can be chained.
	 */
	@Override
	public void setRefreshHeader(ClassicsHeader header) {
		removeView(mHeader);
		mHeader = header;
		addView(header);
		header.setTranslationY(mOffset);
	}

	@Override
	public void setOnRefreshListener(OnRefreshListener listener) {
		mRefreshListener = listener;
	}

	@Override
	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	public void setEnableLoadMore(boolean enabled) {
		mEnableLoadMore = enabled;
	}

	@Override
	public void setEnableLoadMoreWhenContentNotFull(boolean enabled) {
		mEnableLoadMoreWhenContentNotFull = enabled;
	}

	/** true: load more starts as soon as a pull up begins, without waiting for the release. */
	public void setEnableAutoLoadMore(boolean enabled) {
		mEnableAutoLoadMore = enabled;
	}

	/**
	 * The header jumps straight back with no "finished" state here; the library shows a completion
	 * text and animates back.
	 */
	@Override
	public void finishRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			mHeader.setState(ClassicsHeader.STATE_PULL);
			moveTo(0);
		}
	}

	@Override
	public void finishLoadMore() {
		if (mLoading) {
			mLoading = false;
			mFooter.setVisibility(INVISIBLE);
			moveTo(0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		int w = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(mPullHeight, MeasureSpec.EXACTLY);
		mContent.measure(w, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		mHeader.measure(w, h);
		mFooter.measure(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		mContent.layout(0, 0, width, height);
		mHeader.layout(0, -mPullHeight, width, 0);
		mFooter.layout(0, height, width, height + mPullHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			touchDown(ev);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			startDrag(ev);
		}
		return mDrag != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touchDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDrag == 0) {
				startDrag(ev);
			}
			if (mDrag != 0) {
				pull(ev.getY());
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDrag != 0) {
				pull(ev.getY());
				release();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDrag != 0) {
				mDrag = 0;
				mHeader.setState(ClassicsHeader.STATE_PULL);
				moveTo(0);
			}
			break;
		}
		return true;
	}

	private void touchDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mDrag = 0;
	}

	/** Starts a pull once the finger has moved past the touch slop, mostly vertically. */
	private void startDrag(MotionEvent ev) {
		float dy = ev.getY() - mDownY;
		if (mRefreshing || mLoading || Math.abs(dy) <= mTouchSlop
				|| Math.abs(dy) < Math.abs(ev.getX() - mDownX)) {
			return;
		}
		if (dy > 0 && !canScroll(mContent, mDownX, mDownY, -1)) {
			mDrag = 1;
			mStartY = mDownY + mTouchSlop;
		} else if (dy < 0 && canLoadMore()) {
			if (mEnableAutoLoadMore) {
				// The library starts auto load more as soon as the list scrolls to its end; here
				// it starts only when a pull up begins at the end.
				startLoadMore();
			} else {
				mDrag = -1;
				mStartY = mDownY - mTouchSlop;
			}
		}
	}

	/** Load more is on and the content is at its end (and full, unless not-full is allowed). */
	private boolean canLoadMore() {
		return mEnableLoadMore && !canScroll(mContent, mDownX, mDownY, 1)
				&& (mEnableLoadMoreWhenContentNotFull || canScroll(mContent, mDownX, mDownY, -1));
	}

	/** Whether the view, or a view in it under the point (x, y in its own coordinates), can scroll that way. */
	private static boolean canScroll(View view, float x, float y, int direction) {
		if (view.canScrollVertically(direction)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				float cx = x + group.getScrollX() - child.getLeft();
				float cy = y + group.getScrollY() - child.getTop();
				if (child.getVisibility() == VISIBLE && cx >= 0 && cy >= 0 && cx < child.getWidth()
						&& cy < child.getHeight()) {
					return canScroll(child, cx, cy, direction);
				}
			}
		}
		return false;
	}

	private void pull(float y) {
		int offset = (int) (y - mStartY);
		if (mDrag == 1) {
			moveTo(Math.max(offset, 0));
			mHeader.setState(mOffset >= mPullHeight ? ClassicsHeader.STATE_RELEASE : ClassicsHeader.STATE_PULL);
		} else {
			moveTo(Math.min(offset, 0));
		}
	}

	private void release() {
		int drag = mDrag;
		mDrag = 0;
		if (drag == 1 && mOffset >= mPullHeight) {
			mRefreshing = true;
			mHeader.setState(ClassicsHeader.STATE_REFRESHING);
			moveTo(mPullHeight);
			if (mRefreshListener != null) {
				mRefreshListener.onRefresh(this);
			} else {
				finishRefresh(); // nothing to load: the header goes back at once
			}
		} else if (drag == -1 && -mOffset >= mPullHeight) {
			startLoadMore();
		} else {
			mHeader.setState(ClassicsHeader.STATE_PULL);
			moveTo(0);
		}
	}

	private void startLoadMore() {
		mLoading = true;
		mFooter.setVisibility(VISIBLE);
		moveTo(-mPullHeight);
		if (mLoadMoreListener != null) {
			mLoadMoreListener.onLoadMore(this);
		} else {
			finishLoadMore();
		}
	}

	/** Moves the content, header and footer together by offset pixels. */
	private void moveTo(int offset) {
		mOffset = offset;
		mContent.setTranslationY(offset);
		mHeader.setTranslationY(offset);
		mFooter.setTranslationY(offset);
	}
}
