package com.yy.only.base.accessibility.Protect.Task;

import com.yy.only.base.accessibility.Protect.Rom.Rom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A permission task of the task files: the screen to open (intent, package, activity, extra,
 * data), the systems and versions it is written for, and its steps by action id.
 */
public class Task implements Serializable {
    public String id;
    public String task_name;
    public ArrayList<String> rom;
    public String intent;
    public String pkg_name;
    public String activity;
    public String extra;
    public String follow_up;
    public String max_version;
    public String min_version;
    public String data;
    public ArrayList<String> action;
    public String guide_url;
    public List<Action> actions = new ArrayList<Action>();

    public String getId() {
        return id;
    }

    public ArrayList<String> getRom() {
        return rom;
    }

    /**
     * True when one of the phone's systems is among the task's, at a version within the task's
     * min_version and max_version (either may be absent).
     */
    public boolean validate(List<Rom> roms) {
        if (rom == null || roms == null) {
            return false;
        }
        for (Rom r : roms) {
            if (r != null && rom.contains(r.name)
                    && (min_version == null || compareVersions(r.version, min_version) >= 0)
                    && (max_version == null || compareVersions(r.version, max_version) <= 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares dotted version numbers part by part, so "9.1" is above "9" and below "10".
     */
    public static int compareVersions(String a, String b) {
        String[] pa = (a == null ? "" : a).split("\\.");
        String[] pb = (b == null ? "" : b).split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int na = i < pa.length ? parsePart(pa[i]) : 0;
            int nb = i < pb.length ? parsePart(pb[i]) : 0;
            if (na != nb) {
                return na < nb ? -1 : 1;
            }
        }
        return 0;
    }

    public static int parsePart(String part) {
        String digits = part.replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * Looks up the task's action ids in the file's actions; unknown ids are left out.
     */
    public void initActions(Map<String, Action> actionMap) {
        actions.clear();
        if (action == null || actionMap == null) {
            return;
        }
        for (String actionId : action) {
            Action a = actionMap.get(actionId);
            if (a != null) {
                actions.add(a);
            }
        }
    }
}
