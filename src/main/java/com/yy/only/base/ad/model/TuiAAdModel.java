package com.yy.only.base.ad.model;

/**
 * The floating "gift" ad of the weather page, as the ad network's JSON gives it: its picture and
 * the page a click opens.
 */
public class TuiAAdModel {
    public String img_url;
    public String click_url;
}
