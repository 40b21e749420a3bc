/*
 * Holds one entry's name, source, detail, ratio and enabled flag, all assigned together by the
 * only constructor.
 */
package com.bytedance.frameworks.core.model;

public class TraceEntry {
    public String name;
    public String source;
    public String detail;
    public float ratio;
    public boolean enabled;

    public TraceEntry(String name, String source, String detail, float ratio, boolean enabled) {
        this.name = name;
        this.source = source;
        this.detail = detail;
        this.ratio = ratio;
        this.enabled = enabled;
    }
}
