package com.tormelin.qianyizaixian.myinterface;

/**
 * Item click listener carrying a numeric id and a string wid.
 */
public interface WdClickListen {

	public void WdItemClick(long id,String wid);
	
}
