// A small stand-in for the SmartRefreshLayout library, written for this app.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

/** Called when the user pulls the layout down past the header and lets go. */
public interface OnRefreshListener {
	void onRefresh(RefreshLayout refreshlayout);
}
