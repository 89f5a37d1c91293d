/*
 * Holds one sentence record as four strings with plain accessors and no checks.
 */
package com.yy.only.diy.model;

/**
 * A sentence for the hollow text: its content goes above, its tag (a surname) below.
 */
public class SentenceModel extends Model {
    private static final long serialVersionUID = 1L;
    private String mId;
    private String mCatalogId;
    private String mContent;
    private String mTag;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getCatalogId() {
        return mCatalogId;
    }

    public void setCatalogId(String catalogId) {
        mCatalogId = catalogId;
    }

    public String getContent() {
        return mContent;
    }

    public void setContent(String content) {
        mContent = content;
    }

    /**
     * Returns the value stored by setTag: the getter and setter have different names but share the
     * single field mTag, so renaming either one must keep them paired.
     */
    public String getSurname() {
        return mTag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }
}
