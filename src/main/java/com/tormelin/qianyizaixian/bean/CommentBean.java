/*
 * Plain holder for one review, with string fields, a double rating, and getters and setters that
 * do no checks.
 */
package com.tormelin.qianyizaixian.bean;

/**
 * One review of a doctor: author name, text, star rating and time.
 */
public class CommentBean {
    private String id;
    private String name;
    private String content;
    /**
     * A double, so fractional ratings such as 4.5 fit; time, below, is kept as text and nothing
     * here parses it.
     */
    private double rating;
    private String time;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
