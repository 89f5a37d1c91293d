package com.yy.only.base.accessibility.Protect.Task;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One step of a permission task, by id: whether the task needs it (must), and the state the
 * switch it acts on should end in (status: "checked", "unchecked", "disable", ...).
 */
public class Action implements Serializable {
    public String id;
    public boolean must;
    public String status;

    /**
     * id is required; must and status are optional.
     */
    public static Action resolveAsAction(JSONObject json) throws JSONException {
        Action action = new Action();
        action.id = json.getString("id");
        action.must = json.optBoolean("must", false);
        action.status = json.has("status") ? json.getString("status") : null;
        return action;
    }
}
