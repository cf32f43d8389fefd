// A small stand-in for the SmartRefreshLayout library, written for this app.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Called when the user pulls the layout up at the end of its content. */
public interface OnLoadMoreListener {
	void onLoadMore(RefreshLayout refreshlayout);
}
