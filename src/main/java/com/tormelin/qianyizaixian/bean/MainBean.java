/*
 * Maps one entry onto the xUtils table "main_bean", one column per annotated field. id is the
 * generated table key, while atcid holds the entry's own id as a separate string column. Every
 * other value, time and praise included, is stored as text, so reads and comparisons work on
 * strings.
 */
package com.tormelin.qianyizaixian.bean;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * One article or medicine entry in a list. Reading an article saves it here as a row of the
 * "main_bean" table (browsing history), looked up by its article id atcid.
 */
@Table(name = "main_bean")
public class MainBean {
    /**
     * The generated key belongs to the local row only; the entry's own identity is the atcid
     * string below.
     */
    @Column(name = "id", isId = true, autoGen = true)
    private int id;
    @Column(name = "atcid")
    private String atcid;
    @Column(name = "title")
    private String title;
    @Column(name = "img")
    private String img;
    /**
     * Stored as text, unlike ChatListBean's long time, so ordering by this column follows string
     * order, not numeric order.
     */
    @Column(name = "time")
    private String time;
    @Column(name = "content")
    private String content;
    /**
     * Also text, so a count held here must be parsed before any arithmetic.
     */
    @Column(name = "praise")
    private String praise;
    @Column(name = "author")
    private String author;

    /** xUtils builds rows through this no-argument constructor. */
    public MainBean() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAtcid() {
        return atcid;
    }

    public void setAtcid(String atcid) {
        this.atcid = atcid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPraise() {
        return praise;
    }

    public void setPraise(String praise) {
        this.praise = praise;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }
}
