/*
 * Holds one sticker entry, an int id and an image URL, with plain accessors and no checks on
 * either value.
 */
package com.yy.only.diy.model;

/**
 * A sticker as the server lists it.
 */
public class StickyModel extends Model {
    private static final long serialVersionUID = 1L;
    private int mId;
    private String mImageUrl;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }
}
