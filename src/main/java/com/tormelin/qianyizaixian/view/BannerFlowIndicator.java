/*
 * Draws a row of dots with one highlighted. The owner calls setCount once the number of pages is
 * known, then setSeletion on each page change. setCount requests a new layout because the measured
 * width depends on count, while setSeletion only redraws.
 */
package com.tormelin.qianyizaixian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.tormelin.qianyizaixian.R;

/**
 * 轮播图的追踪点：一排圆点，当前页的点高亮。
 */
public class BannerFlowIndicator extends View {

	private int count;
	private int selection;
	private float radius;// 圆点半径
	private float space;// 圆点中心距
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BannerFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// Dot radius is 4 dp and the distance between centres is 16 dp; at density 2 that is 8 px
		// and 32 px.
		radius = 4 * density;
		space = 16 * density;
	}

	/**
	 * 圆点个数，SlideShowView设置数据时调用。
	 */
	public void setCount(int count) {
		this.count = count;
		requestLayout();
		invalidate();
	}

	/**
	 * 选中第position个点。
	 */
	public void setSeletion(int position) {
		selection = position;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The wanted size is count times space wide and one space high, plus padding, and
		// resolveSize then fits it to the parent's spec; for example, 5 dots at density 2 ask for
		// 160 px by 32 px before padding.
		int width = (int) (count * space) + getPaddingLeft() + getPaddingRight();
		int height = (int) (space) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 圆点居中排列
		float startX = (getWidth() - count * space) / 2 + space / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			// A selection outside 0 to count-1 matches no index, so every dot is drawn in
			// color_FFF.
			paint.setColor(getResources().getColor(
					i == selection ? R.color.color_main : R.color.color_FFF));
			canvas.drawCircle(startX + i * space, y, radius, paint);
		}
	}
}
