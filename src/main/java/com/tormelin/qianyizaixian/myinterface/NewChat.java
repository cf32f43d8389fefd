/*
 * Declares one callback method, newdata, which takes no arguments and returns nothing.
 */
package com.tormelin.qianyizaixian.myinterface;

public interface NewChat {

	public void newdata();
	
}
