/*
 * Pairs a Fragment with an int id through plain getters and setters; until set, the fragment is
 * null and the id is 0.
 */
package com.tormelin.qianyizaixian.bean;

import android.support.v4.app.Fragment;

/**
 * One page of a ViewPager: its fragment and its position id.
 */
public class FragmentBean {
    private Fragment fragment;
    private int id;

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
