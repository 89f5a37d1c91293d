/*
 * Loads a task configuration from JSON asset text into a TaskConf: a version and name, an optional
 * clean task, actions keyed by id and an ordered task list. The single-file loader fills the
 * fields directly. The two-file loader reads a base file, then overlays a second file: it replaces
 * tasks whose id and rom both match and actions whose key matches. analyzeTaskList then runs on a
 * loaded instance. It picks the tasks that validate against a rom list, links each to the shared
 * action map, and drops later tasks whose task_name repeats an earlier one.
 */
package com.yy.only.base.accessibility.Protect.Task;

import android.content.Context;

import com.google.gson.Gson;
import com.yy.only.base.accessibility.Protect.Rom.Rom;

import accessibility.node.helper.AccessibilityNodeHelper;
import e.k.a.b.b.rom.VersionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskConf implements Serializable {

    /**
     * Parsed from the optional "clean_task" object; stays null when that key is absent.
     */
    public Task clean_task;
    /**
     * Keyed by each action's id; null when the JSON has no "action" array.
     */
    public Map<String, Action> action;
    public List<Task> task;

    public String version;
    public String name;


    /**
     * Fills the map in array order, so when two actions share an id the later one wins; an element
     * that cannot be read as a JSON object is logged and skipped.
     */
    private static HashMap<String, Action> resolveAsActionList(JSONArray jsonArray) {
        HashMap<String, Action> actionsById = new HashMap<>();
        for (int k = 0; k < jsonArray.length(); k++) {
            try {
                Action action = Action.resolveAsAction(jsonArray.getJSONObject(k));
                actionsById.put(action.id, action);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return actionsById;
    }

    /**
     * Keeps array order; unreadable elements are logged and skipped, so the list can be shorter
     * than the array.
     */
    private static ArrayList<Task> resolveAsTaskList(JSONArray jsonArray) {
        ArrayList<Task> tasks = new ArrayList<>();
        for (int k = 0; k < jsonArray.length(); k++) {
            try {
                Task task = AccessibilityNodeHelper.parseTask(jsonArray.getJSONObject(k));
                tasks.add(task);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tasks;
    }

    public static TaskConf readTaskConf(Context context, String fileName) {

        TaskConf taskConf = new TaskConf();
        String fileStr = VersionUtils.readAssetText(context, fileName);
        // An empty asset yields null rather than an empty configuration, so callers must check for
        // null.
        if (fileStr.isEmpty()) {
            return null;
        }
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(fileStr);
            // version and name are required: if either is missing, getString throws, the catch
            // logs it, and a TaskConf holding only the fields read so far is returned, not null.
            taskConf.version = jObj.getString("version");
            taskConf.name = jObj.getString("name");
            if (jObj.has("clean_task")) {
                taskConf.clean_task = AccessibilityNodeHelper.parseTask(jObj.getJSONObject("clean_task"));
            }
            if (jObj.has("action")) {
                taskConf.action = resolveAsActionList(jObj.getJSONArray("action"));
            }
            if (jObj.has("task")) {
                taskConf.task = resolveAsTaskList(jObj.getJSONArray("task"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return taskConf;
    }

    /**
     * 分析Task列表，获取通过当前rom校验的Task执行序列,已按task_name去重
     *
     * @return ArrayList taskList
     */
    public ArrayList<Task> analyzeTaskList(ArrayList<Rom> romArrayList) {
        ArrayList<Task> taskList = new ArrayList<>();
        boolean addedTask = true;//是否需要加入该任务
        // For example, tasks A and B both named "x" and C with a null name, all passing
        // validation, give [A, C]: B matches A's name, while a null-named task never matches and
        // is always added.
        for (Task v : this.task) {
            if (v.validate(romArrayList)) {
                // Actions are linked before the duplicate check, so a task dropped as a duplicate
                // has still had initActions called on it.
                v.initActions(this.action);
                addedTask = true;
                for (Task sub : taskList) {
                    if (sub == null) continue;
                    if (sub.task_name != null && sub.task_name.equals(v.task_name)) {
                        addedTask = false;//说明已记录该task，无需再添加
                        break;
                    }
                }
                if (addedTask) taskList.add(v);
            }
        }
        return taskList;
    }


    /**
     * Serializes every field, including nested tasks and actions, with Gson for logging.
     */
    public String getDebugInfo() {
        return new Gson().toJson(this);
    }

    /**
     * 读取基础库，并用替换库中id和rom相同的task、key相同的action覆盖
     *
     * @param basic_rs 基础库
     * @param replace_rs 替换库
     * @return 基础库为空时返回null
     */
    public static TaskConf readTaskConf(Context context, String basic_rs, String replace_rs) {

        TaskConf taskConf = new TaskConf();
        String basicFileStr = VersionUtils.readAssetText(context, basic_rs);
        String replaceFileStr = VersionUtils.readAssetText(context, replace_rs);
        if (basicFileStr.isEmpty()) {
            return null;
        }
        JSONObject jObj = null;
        try {
            jObj = new JSONObject(basicFileStr);
            taskConf.version = jObj.getString("version");
            taskConf.name = jObj.getString("name");
            if (jObj.has("clean_task"))
                taskConf.clean_task = AccessibilityNodeHelper
                        .parseTask(jObj.getJSONObject("clean_task"));
            if (jObj.has("action"))
                taskConf.action = resolveAsActionList(jObj.getJSONArray("action"));
            if (jObj.has("task"))
                taskConf.task = resolveAsTaskList(jObj.getJSONArray("task"));

            // An empty or malformed replacement file makes this constructor throw; the catch logs
            // it and the base configuration is returned without any overlay.
            jObj = new JSONObject(replaceFileStr);
            if (jObj.has("task")) {
                ArrayList<Task> replacementTasks = resolveAsTaskList(jObj.getJSONArray("task"));
                HashMap<Integer, Task> replacementsByIndex = new HashMap<>();
                // Replacement tasks are merged only when the base file had a task list; otherwise
                // they are ignored.
                if (taskConf.task != null) {
                    for (int i = 0; i < taskConf.task.size(); i++) {
                        Task task = taskConf.task.get(i);
                        // Every replacement is compared with every base task, so if two
                        // replacements match the same slot by id and rom, the later one in the
                        // file wins.
                        for (int j = 0; j < replacementTasks.size(); j++) {
                            Task task_ext = replacementTasks.get(j);
                            if (task_ext.getId().equals(task.getId())
                                    && task_ext.getRom().equals(task.getRom())) {
                                replacementsByIndex.put(i, task_ext);
                            }
                        }
                    }
                    // Replacements are applied only after the scan, so indices in replacementsByIndex
                    // still point at the base slots.
                    Iterator<Integer> iterator = replacementsByIndex.keySet().iterator();
                    while (iterator.hasNext()) {
                        int key = iterator.next();
                        Task task = replacementsByIndex.get(key);
                        taskConf.task.set(key, task);
                    }
                    // Replacements not now in the list, checked with Task.equals, are appended
                    // after the base tasks; ones already set into a matched slot are found by
                    // contains and not added twice.
                    for (Task t : replacementTasks) {
                        if (!taskConf.task.contains(t)) {
                            taskConf.task.add(t);
                        }
                    }
                }
            }
            // Replacement actions overwrite base actions with the same key and add new keys;
            // removing before put gives the same result as a plain put.
            if (jObj.has("action")) {
                HashMap<String, Action> actions = resolveAsActionList(jObj.getJSONArray("action"));
                Iterator<Map.Entry<String, Action>> ite = actions.entrySet().iterator();
                while (ite.hasNext()) {
                    Map.Entry<String, Action> entry = ite.next();
                    if (taskConf.action.containsKey(entry.getKey())) {
                        taskConf.action.remove(entry.getKey());
                        taskConf.action.put(entry.getKey(), entry.getValue());
                    } else {
                        taskConf.action.put(entry.getKey(), entry.getValue());
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return taskConf;
    }
}
