/*
 * Supplies a ViewPager with the fragments held by a list of FragmentBean, one page per entry.
 */
package com.tormelin.qianyizaixian.adp;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tormelin.qianyizaixian.bean.FragmentBean;

import java.util.ArrayList;

/**
 * Pager adapter for the encyclopedia channels; one page per FragmentBean, in list order.
 */
public class FragmentViewPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<FragmentBean> list;

	public FragmentViewPagerAdapter(FragmentManager fm, ArrayList<FragmentBean> list) {
		super(fm);
		this.list = list;
	}

	/**
	 * FragmentPagerAdapter calls this only when it has no fragment for the page yet and keeps the
	 * ones it creates in the FragmentManager, so a bean's fragment is reused rather than rebuilt.
	 */
	@Override
	public Fragment getItem(int position) {
		return list.get(position).getFragment();
	}

	@Override
	public int getCount() {
		return list.size();
	}
}
