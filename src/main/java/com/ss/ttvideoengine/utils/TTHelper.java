package com.ss.ttvideoengine.utils;

import android.util.Base64;

/** Small helpers of the engine. */
public class TTHelper {
    /** The bytes of a base64 text, or null when it is not base64. */
    public static byte[] base64DecodeToBytes(String text) {
        try {
            return Base64.decode(text, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // Bad characters or bad padding give null instead of an exception.
            return null;
        }
    }
}
