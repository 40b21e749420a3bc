/*
 * Plain data holder for an entry's type, timestamps, size and key.
 */
package com.bytedance.frameworks.cache;

public class EntryInfo {
    
    public int type;

    public long createdAt;

    public long expiresAt;

    public long size;

    public String key;

}
