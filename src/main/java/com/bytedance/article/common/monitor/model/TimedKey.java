/*
 * Mutable key with a last-use time; submitted always starts false.
 */
package com.bytedance.article.common.monitor.model;

public class TimedKey {
    public String key;
    public long lastTime;
    public boolean submitted;

    public TimedKey(String key, long lastTime) {
        this.key = key;
        this.lastTime = lastTime;
        this.submitted = false;
    }
}
