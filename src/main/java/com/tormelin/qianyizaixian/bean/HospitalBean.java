/*
 * Plain holder for one hospital: id, name, address addr, two numbered attributes and the image
 * address imgurl, all strings with plain getters and setters.
 */
package com.tormelin.qianyizaixian.bean;

/**
 * One hospital in the hospital list.
 */
public class HospitalBean {
    private String id;
    private String name;
    private String addr;
    /**
     * attribute1 and attribute2 carry no fixed meaning in this class; the code that fills the bean
     * decides what they hold.
     */
    private String attribute1;
    private String attribute2;
    private String imgurl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getAttribute1() {
        return attribute1;
    }

    public void setAttribute1(String attribute1) {
        this.attribute1 = attribute1;
    }

    public String getAttribute2() {
        return attribute2;
    }

    public void setAttribute2(String attribute2) {
        this.attribute2 = attribute2;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }
}
