/*
 * Copies non-empty header entries from a JSON object into a map, then sets User-Agent.
 */
package com.edu.android.aikid.browser.headers;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class RequestHeaders {

    //用extraHeaders中非空的键值填充headerFields，userAgent不为空时再放入User-Agent
    public static void fillHeaders(Map<String, String> headerFields, String userAgentString,
                                   JSONObject extraHeaders) {
        // A null map makes the whole call a no-op.
        if (headerFields == null) {
            return;
        }
        if (extraHeaders != null) {
            Iterator<String> it = extraHeaders.keys();
            while (it != null && it.hasNext()) {
                // An exception on one key is swallowed, and the loop moves on to the next key.
                try {
                    String key = it.next();
                    // optString gives an empty string for a missing key, and that entry is then
                    // skipped.
                    String value = extraHeaders.optString(key);
                    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                        headerFields.put(key, value);
                    }
                } catch (Exception e) {
                }
            }
        }
        // User-Agent is written last, so it replaces one from extraHeaders: extra {User-Agent: A}
        // with agent B leaves B.
        if(!TextUtils.isEmpty(userAgentString)) {
            headerFields.put("User-Agent",userAgentString);
        }
    }

}
