package com.edu.android.util;

import java.lang.reflect.Method;

/**
 * Reads the system's properties (android.os.SystemProperties, hidden from apps) by reflection; a
 * property that cannot be read gives the default.
 */
public class SystemProperties {

    public int getInt(String key, int def) {
        try {
            // Looked up on every call; any failure, a missing class or method included, gives def.
            Method getInt = Class.forName("android.os.SystemProperties").getMethod("getInt", String.class, int.class);
            return (Integer) getInt.invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
