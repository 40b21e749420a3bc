package com.bytedance.frameworks.core.monitor.model;

import java.util.List;

/**
 * Stand-in for the vendor SDK's request for the device's local logs of some types within a time
 * range (milliseconds).
 */
public class LogFetchRequest {
    public final long begin;
    public final long end;
    public final List<String> types;

    public LogFetchRequest(long begin, long end, List<String> types) {
        this.begin = begin;
        this.end = end;
        this.types = types;
    }
}
