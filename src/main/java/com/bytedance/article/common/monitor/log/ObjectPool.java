package com.bytedance.article.common.monitor.log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A pool of reusable objects per class: acquire takes a recycled one, or makes one with the
 * class's no-argument constructor; recycle resets this one and gives it back.
 */
public abstract class ObjectPool<T> {
    private static final Map<Class<?>, ConcurrentLinkedQueue<Object>> pools = new ConcurrentHashMap<>();

    public static <T> T acquire(Class<T> type) {
        Object pooled = pool(type).poll();
        if (pooled != null) {
            return type.cast(pooled);
        }
        try {
            // The class needs an accessible no-argument constructor. If it lacks one, the
            // reflective failure is rethrown as IllegalStateException.
            return type.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static ConcurrentLinkedQueue<Object> pool(Class<?> type) {
        ConcurrentLinkedQueue<Object> pool = pools.get(type);
        if (pool == null) {
            // Two threads may race past the null check. putIfAbsent keeps the first queue, and the
            // get makes both use that one.
            pools.putIfAbsent(type, new ConcurrentLinkedQueue<>());
            pool = pools.get(type);
        }
        return pool;
    }

    protected abstract void reset();

    public void recycle() {
        reset();
        // Keyed by the runtime class, so a subclass object returns to the queue that
        // acquire(subclass) polls.
        pool(getClass()).offer(this);
    }
}
