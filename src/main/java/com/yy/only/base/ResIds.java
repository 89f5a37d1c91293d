package com.yy.only.base;

/**
 * Drawables that classes of the base package use by role.
 */
public class ResIds {
    public static int notificationIcon = R.drawable.appicon_48;
    public static int miuiHintBackground = R.drawable.miui_hint_background;
    public static int miuiFloatingWindowHint = R.drawable.miui_floating_window_hint;
    public static int miuiAutoLaunchHint = R.drawable.miui_auto_launch_hint;
}
