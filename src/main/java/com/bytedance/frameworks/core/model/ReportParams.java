/*
 * Mutable report description set at construction, with an optional tag and an urgent flag added
 * afterwards.
 */
package com.bytedance.frameworks.core.model;

public class ReportParams {
    public String eventName;
    public String category;
    public float weight;
    public long timestamp;

    public String tag;

    public ReportParams(String eventName, String category, float weight, long timestamp) {
        this.eventName = eventName;
        this.category = category;
        this.weight = weight;
        this.timestamp = timestamp;
    }



    /**
     * Mutates this instance and returns it, so the call can be chained.
     */
    public ReportParams withTag(String tag){
        this.tag = tag;
        return this;
    }


    /**
     * Defaults to false; no constructor sets it.
     */
    public boolean urgent;

}
