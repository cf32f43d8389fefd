/*
 * Callback contract for handing a list of MainBean items to a listener.
 */
package com.tormelin.qianyizaixian.myinterface;

import com.tormelin.qianyizaixian.bean.MainBean;

import java.util.ArrayList;

public interface WYNotif {

	public void setlist(ArrayList<MainBean> mData);
	
}
