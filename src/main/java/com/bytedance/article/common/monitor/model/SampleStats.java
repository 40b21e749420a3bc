/*
 * Running min, max, total and count of samples since firstSeen; the constructor records one
 * sample, so count starts at 1.
 */
package com.bytedance.article.common.monitor.model;

public class SampleStats {
    public long firstSeen;
    public double min;
    public double max;
    public long count;
    public double total;

    public SampleStats(long firstSeen, double min, double max, double total) {
        this.firstSeen = firstSeen;
        this.min = min;
        this.max = max;
        this.count = 1;
        this.total = total;
    }
}
