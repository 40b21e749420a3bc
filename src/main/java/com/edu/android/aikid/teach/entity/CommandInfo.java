/*
 * Holds one command entry of a lesson instruction: an id, a type string, an immediately flag, a
 * start time and an optional data object. parseJson builds it from a JSON string with org.json,
 * and Instruction.generateCommand reads type, immediately and startTime to decide where the
 * command goes in its group.
 */
package com.edu.android.aikid.teach.entity;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandInfo {
    private long id;
    /**
     * Stored as a long although the three-argument constructor takes an int; generateCommand
     * treats only the value 1 as immediate.
     */
    private long immediately;
    private String type;
    private long startTime;
    private JSONObject dataJson;

    public CommandInfo() {

    }

    public CommandInfo(long id, String type) {
        // Delegates with immediately set to 0, so the command is not treated as immediate.
        this(id, 0, type);
    }

    public CommandInfo(long id, int immediately, String type) {
        this.id = id;
        this.immediately = immediately;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getImmediately() {
        return immediately;
    }

    public void setImmediately(long immediately) {
        this.immediately = immediately;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public JSONObject getDataJson() {
        return dataJson;
    }

    public void setDataJson(JSONObject dataJson) {
        this.dataJson = dataJson;
    }

    /**
     * Returns null for a null or empty string and for text that is not a JSON object, where the
     * JSONException is only printed. Missing keys fall back to org.json defaults: 0 for id,
     * immediately and start_time, an empty string for type, and null for data.
     */
    public static CommandInfo parseJson(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject != null) {
            CommandInfo commandInfo = new CommandInfo();
            commandInfo.setId(jsonObject.optLong("id"));
            commandInfo.setImmediately(jsonObject.optLong("immediately"));
            commandInfo.setType(jsonObject.optString("type"));
            commandInfo.setStartTime(jsonObject.optLong("start_time"));
            commandInfo.setDataJson(jsonObject.optJSONObject("data"));
            return commandInfo;
        }
        return null;
    }

    @Override
    public String toString() {
        return "CommandInfo{" +
                "id=" + id +
                ", immediately=" + immediately +
                ", type='" + type + '\'' +
                ", startTime=" + startTime +
                ", dataJson=" + dataJson +
                '}';
    }
}
