package com.bytedance.common.utility.b;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the vendor SDK's weak container: a set that does not keep its items alive.
 * a() is isEmpty, a(item) add, c(item) contains; iteration runs over a snapshot.
 */
public class b_2<T> implements Iterable<T> {
    private final Map<T, Boolean> items = Collections.synchronizedMap(new WeakHashMap<T, Boolean>());

    public boolean a() {
        return items.isEmpty();
    }

    public void a(T item) {
        if (item != null) {
            items.put(item, Boolean.TRUE);
        }
    }

    public boolean c(T item) {
        return item != null && items.containsKey(item);
    }

    @Override
    public Iterator<T> iterator() {
        synchronized (items) {
            return new ArrayList<>(items.keySet()).iterator();
        }
    }
}
