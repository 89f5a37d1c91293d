package com.yy.only.base.ad.model;

/**
 * A banner ad for a course: a web page, with its date.
 */
public class CourseModel extends AdModel {
    private static final long serialVersionUID = 1L;

    private String url;
    private long date;

    public CourseModel() {
        super();
    }

    public String getUrl() {
        return url;
    }

    public long getDate() {
        return date;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
