// A small stand-in for the SmartRefreshLayout library, written for this app.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/** What the app does with a pull-to-refresh layout. */
public interface RefreshLayout {

	/**
	 * These setters return nothing here; in the library they return the layout so calls can be
	 * chained.
	 */
	void setRefreshHeader(ClassicsHeader header);

	void setOnRefreshListener(OnRefreshListener listener);

	void setOnLoadMoreListener(OnLoadMoreListener listener);

	/** true: load more also when the content is shorter than the layout. */
	void setEnableLoadMoreWhenContentNotFull(boolean enabled);

	/** Ends the refresh and puts the content back at rest. */
	void finishRefresh();

	/** Ends the load more and puts the content back at rest. */
	void finishLoadMore();
}
