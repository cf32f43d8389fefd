/*
 * Holds one category's id, name, chosen flag and its list of MainBean entries, through plain
 * getters and setters with no checks; med_list stays null until it is set, and the setter keeps
 * the list it is given.
 */
package com.tormelin.qianyizaixian.bean;

import java.util.ArrayList;

/**
 * One medicine category tab with its medicines; ischoose marks the selected tab.
 */
public class CategoryBean {
    private String category_id;
    private String category_name;
    /**
     * Being a primitive boolean, this starts false, so a new bean is unchosen until
     * setIschoose(true).
     */
    private boolean ischoose;
    private ArrayList<MainBean> med_list;

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public boolean isIschoose() {
        return ischoose;
    }

    public void setIschoose(boolean ischoose) {
        this.ischoose = ischoose;
    }

    public ArrayList<MainBean> getMed_list() {
        return med_list;
    }

    public void setMed_list(ArrayList<MainBean> med_list) {
        this.med_list = med_list;
    }
}
