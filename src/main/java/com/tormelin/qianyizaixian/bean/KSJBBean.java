/*
 * Holds one parent entry of a two-level list with its KSJBChildBean children. ischoose starts
 * false and childList starts null until set, and nothing checks that the children's ids relate to
 * this id.
 */
package com.tormelin.qianyizaixian.bean;

import java.util.ArrayList;

/**
 * One entry of a two-level list (department, disease group, area): its id, parent id, name,
 * whether it is chosen, and its children.
 */
public class KSJBBean {
    private String id;
    private String pid;
    private String name;
    private boolean ischoose;
    private ArrayList<KSJBChildBean> childList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isIschoose() {
        return ischoose;
    }

    public void setIschoose(boolean ischoose) {
        this.ischoose = ischoose;
    }

    /**
     * The accessors are named after the child type, not the field childList, so the list is read
     * through getKSJBChildBean and written through setKSJBChildBean.
     */
    public ArrayList<KSJBChildBean> getKSJBChildBean() {
        return childList;
    }

    public void setKSJBChildBean(ArrayList<KSJBChildBean> childList) {
        this.childList = childList;
    }
}
