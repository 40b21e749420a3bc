/*
 * Receives a named statistic with an integer value and optional JSON details; CameraPreview passes
 * null details.
 */
package com.ss.d.a.preview;

import org.json.JSONObject;

public interface StatsListener {

    void onStats(String key, int value, JSONObject info);

}
