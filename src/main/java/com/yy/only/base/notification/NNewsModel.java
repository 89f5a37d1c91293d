/*
 * A push model holding a view and an image URL; the view is set at construction, and setters can
 * replace either one.
 */
package com.yy.only.base.notification;

import android.view.View;

public class NNewsModel extends PushModel {

    private String mImgUrl;
    private View mView;

    public NNewsModel(View view) {
        mView = view;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public View getView() {
        return mView;
    }

    public void setImgUrl(String imgUrl) {
        mImgUrl = imgUrl;
    }

    public void setView(View view) {
        mView = view;
    }
}
