/*
 * Result callback with two outcomes, onSucceed or onFailure, each carrying a message string.
 */
package com.tormelin.qianyizaixian.myinterface;

public interface MyCallback {

	public void onSucceed(String msg);
	
	public void onFailure(String msg);
	
}
