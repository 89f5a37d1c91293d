package com.umeng.message.entity;

import org.json.JSONObject;

/**
 * Stands in for Umeng push's UMessage (not served): one push message, read from its JSON.
 */
public class UMessage {

    public UMessage(JSONObject json) {
    }
}
