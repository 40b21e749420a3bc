/*
 * Value key built from host, path, query and fragment, with a sequence number that plays no part
 * in equality or hashing.
 */
package com.bytedance.frameworks.core.model;

import android.text.TextUtils;

public class ItemKey {
    public String host;
    public String path;
    public String query;
    public String fragment;

    public long sequence;

    public ItemKey(long sequence, String host, String path, String query, String fragment) {
        this.sequence = sequence;
        this.host = host;
        this.path = path;
        this.query = query;
        this.fragment = fragment;
    }

    /**
     * Leaves sequence at 0.
     */
    public ItemKey(String host, String path, String query, String fragment) {
        this.host = host;
        this.path = path;
        this.query = query;
        this.fragment = fragment;
    }


    @Override
    public boolean equals(Object o) {

        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        ItemKey itemKey = (ItemKey) o;

        // TextUtils.equals treats two nulls as equal, so keys missing the same parts still match;
        // keys differing only in sequence are equal.
        return TextUtils.equals(host, itemKey.host)
                && TextUtils.equals(path, itemKey.path)
                && TextUtils.equals(query, itemKey.query)
                && TextUtils.equals(fragment, itemKey.fragment);

    }

    @Override
    public int hashCode() {
        // Sums the part hashes with null counted as 0, which agrees with equals; an all-null key
        // hashes to 0.
        return hashCodeInternal(host) + hashCodeInternal(path) + hashCodeInternal(query)
                + hashCodeInternal(fragment);
    }

    private static int hashCodeInternal(Object object) {

        return object == null ? 0 : object.hashCode();
    }
}
