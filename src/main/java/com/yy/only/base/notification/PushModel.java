package com.yy.only.base.notification;

/**
 * Base of what a lock-screen notification row can carry beyond a system notification (news,
 * ads). The fields are filled by Gson from a push message's content JSON, as strings.
 */
public class PushModel {
    public String notification_id;
    public String title;
    public String play_sound;
    public String play_vibrate;
    public String play_lights;
}
