/*
 * Plain holder for one channel: id, parent id p_id, type and title, all strings read and written
 * through getters and setters with no checks, and null until set.
 */
package com.tormelin.qianyizaixian.bean;

/**
 * One article channel (a tab of the encyclopedia).
 */
public class ColumnBean {
    private String id;
    private String p_id;
    private String type;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getP_id() {
        return p_id;
    }

    public void setP_id(String p_id) {
        this.p_id = p_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
