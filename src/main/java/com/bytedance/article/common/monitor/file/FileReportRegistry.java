/*
 * Holds a static map from file type to its upload callback, which the file report manager reads
 * when it uploads.
 */
package com.bytedance.article.common.monitor.file;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 注册文件上传上报回调
 */
public class FileReportRegistry {
    /**
     * Shared by all callers for the life of the process.
     */
    private static ConcurrentHashMap<String, FileReportCallback> callbacks = new ConcurrentHashMap<>();

    /**
     * @param type     指定要注册的文件类型
     * @param callback 处理文件上传的具体实现
     * @throws IllegalArgumentException
     */
    public static void register(String type, FileReportCallback callback)
            throws IllegalArgumentException {
        if (TextUtils.isEmpty(type) || callback == null) {
            throw new IllegalArgumentException("type not be null or callback not be null");
        }
        // The first registration for a type wins; later ones are ignored without error.
        if (!callbacks.containsKey(type)) {
            callbacks.put(type, callback);
        }
    }

    /**
     * 查找type对应的上传回调实现
     *
     * @param type 要查找的type
     * @return 收集及上传的实现接口
     */
    public static FileReportCallback lookup(String type) throws IllegalArgumentException {
        // An empty type throws, while an unregistered type returns null.
        if (TextUtils.isEmpty(type)) {
            throw new IllegalArgumentException("type must not be null");
        }
        return callbacks.get(type);
    }
}
