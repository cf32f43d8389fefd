/*
 * Plain Serializable holder for one grid cell: id, title, text, img and type, with plain getters
 * and setters.
 */
package com.tormelin.qianyizaixian.bean;

import java.io.Serializable;

/**
 * One cell of a department grid. Type "1" is a department, type "2" the trailing "更多" cell.
 * Serializable, because the full list is passed to another screen in an Intent.
 */
public class MainGrdBean implements Serializable {
    /**
     * Every field is a String, which is itself Serializable, so the whole object can be written
     * into an Intent extra with nothing marked transient.
     */
    private String id;
    private String title;
    private String text;
    private String img;
    private String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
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
}
