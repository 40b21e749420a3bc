/*
 * Adds string key/value pairs to a JSONObject, creating a new object when null is given.
 */
package com.edu.android.common.utils;

import java.util.HashMap;

import org.json.JSONObject;

public class JsonUtils {

    private static HashMap<Class<?>, Object> instanceCache = new HashMap<>();

    public static JSONObject putPairs(JSONObject json, String... pairs) {
        if (json == null) {
            json = new JSONObject();
        }

        try {
            // Pairs are read as key, value, key, value, and an odd or zero count adds nothing.
            // Example: ("a","1","b","2") gives {"a":"1","b":"2"}. If a put throws, the pairs
            // already added stay.
            if (pairs != null && pairs.length > 0 && pairs.length % 2 == 0) {
                for (int i = 0;i < pairs.length;i += 2) {
                    json.put(pairs[i], pairs[i+1]);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return json;
    }

}
