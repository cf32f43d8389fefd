/*
 * Callback contract for handing a list of KSJBChildBean items to a listener.
 */
package com.tormelin.qianyizaixian.myinterface;

import com.tormelin.qianyizaixian.bean.KSJBChildBean;

import java.util.ArrayList;

public interface KSJBInterface {

	public void setlist(ArrayList<KSJBChildBean> mDatas);
	
}
