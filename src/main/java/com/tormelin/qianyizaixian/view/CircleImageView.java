/*
 * Clips every draw of the image to the largest circle that fits the view, centred in the view.
 */
package com.tormelin.qianyizaixian.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按控件内切圆裁剪后绘制。
 */
public class CircleImageView extends ImageView {

	private Path path = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on every draw so a size change takes effect; for example, a 100 by
		// 60 view gets a circle of radius 30 centred at (50, 30).
		path.reset();
		path.addCircle(getWidth() / 2f, getHeight() / 2f,
				Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// save and restore confine the clip to this draw, so it does not carry over to whatever
		// the canvas draws after this view.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
