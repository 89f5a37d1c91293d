/*
 * Serializable data holder for a server font entry: id, name, size, thumbnail URL and download
 * URL, each read and written through plain getters and setters with no checks, so unset fields
 * stay zero or null.
 */
package com.yy.only.diy.model;

/**
 * A downloadable font as the server lists it.
 */
public class FontModel extends Model {
    private static final long serialVersionUID = 1L;
    private int mId;
    private String mName;
    private int mSize;
    private String mThumbUrl;
    private String mDownloadUrl;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getSize() {
        return mSize;
    }

    public void setSize(int size) {
        mSize = size;
    }

    public String getThumbUrl() {
        return mThumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        mThumbUrl = thumbUrl;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        mDownloadUrl = downloadUrl;
    }
}
