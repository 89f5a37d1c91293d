package com.yy.only.base.notification;

/**
 * A pushed news item: its title and the URL of its picture.
 */
public class NewsPushModel extends PushModel {
    public String img_url;
}
