// A small stand-in for the SmartRefreshLayout library, written for this app.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/** The header above the content: a line of text telling the refresh state. */
public class ClassicsHeader extends TextView {

	/** At rest, or pulled less than the header height. */
	public static final int STATE_PULL = 0;
	/** Pulled far enough: letting go starts the refresh. */
	public static final int STATE_RELEASE = 1;
	public static final int STATE_REFRESHING = 2;

	public ClassicsHeader(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setState(STATE_PULL);
	}

	/** Called by the layout when the state changes. */
	public void setState(int state) {
		if (state == STATE_RELEASE) {
			setText("释放立即刷新");
		} else if (state == STATE_REFRESHING) {
			setText("正在刷新...");
		} else {
			setText("下拉可以刷新");
		}
	}
}
