package com.tormelin.qianyizaixian.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One row of the local chat list: a conversation between this user (IM_Id_my) and a peer
 * (IM_Id_from), with the last message, its time in epoch milliseconds and the unread count.
 */
@Table(name = "chat_list")
public class ChatListBean {
    /**
     * The key is an int marked autoGen, so the database assigns it; code building a new row does
     * not choose it.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "IM_Id_my")
    private String IM_Id_my;
    @Column(name = "IM_Id_from")
    private String IM_Id_from;
    @Column(name = "name")
    private String name;
    @Column(name = "img")
    private String img;
    @Column(name = "type")
    private String type;
    @Column(name = "zw")
    private String zw;
    @Column(name = "content")
    private String content;
    /**
     * Kept as a long rather than text, so ordering by this column compares numbers; for example,
     * 1000 sorts before 900000.
     */
    @Column(name = "time")
    private long time;
    /**
     * A primitive int, so a new bean starts at 0 until setNum is called.
     */
    @Column(name = "num")
    private int num;

    /** xUtils builds rows through this no-argument constructor. */
    public ChatListBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIM_Id_my() {
        return IM_Id_my;
    }

    public void setIM_Id_my(String IM_Id_my) {
        this.IM_Id_my = IM_Id_my;
    }

    public String getIM_Id_from() {
        return IM_Id_from;
    }

    public void setIM_Id_from(String IM_Id_from) {
        this.IM_Id_from = IM_Id_from;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getZw() {
        return zw;
    }

    public void setZw(String zw) {
        this.zw = zw;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
