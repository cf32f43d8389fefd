package com.tormelin.qianyizaixian.myinterface;

/**
 * Item click listener carrying the clicked position and its type.
 */
public interface WdClickListen {

	public void WdItemClick(long position,String type);
	
}
