/*
 * Public-field record of one timed event with its log type, priority, extra JSON and retry count.
 */
package com.bytedance.article.common.monitor.model;

import org.json.JSONObject;

public class EventRecord {
    public String logType;
    public String eventName;
    public int priority;
    public long startTime;
    public long endTime;
    public JSONObject extra;
    public int retryCount;

    /**
     * Arguments come in a different order from the fields, eventName first and logType third;
     * retryCount starts at 1.
     */
    public EventRecord(String eventName, int priority, String logType, long startTime, long endTime,
            JSONObject extra) {
        this.logType = logType;
        this.eventName = eventName;
        this.priority = priority;
        this.startTime = startTime;
        this.endTime = endTime;
        this.extra = extra;
        this.retryCount = 1;
    }
}
