package cn.jpush.android.api;

/**
 * Stands in for JPush's JPushInterface (the served io.github.jpush:jiguang-sdk is the server
 * SDK and has no Android client): the names of the push broadcast and its extras. No push is
 * sent here.
 */
public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
}
