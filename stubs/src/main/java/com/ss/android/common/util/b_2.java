package com.ss.android.common.util;

import android.content.Context;

import com.bytedance.common.utility.j;

import org.json.JSONException;

import java.io.IOException;
import java.net.SocketTimeoutException;

/**
 * Stand-in for the vendor's network error helper. a(context, error) gives the app's error code:
 * 18 no network, 17 an unreadable answer, 16 a timeout, 15 another transport error, 0 otherwise.
 * a(error, headers) gives the HTTP status that an error carries: the stand-in HTTP stack returns
 * every answer as a response and fails only in transport, so an error carries none (0).
 */
public class b_2 {
    public static int a(Context context, Throwable error) {
        if (context != null && !j.c(context)) {
            return 18;
        }
        if (error instanceof JSONException) {
            return 17;
        }
        if (error instanceof SocketTimeoutException) {
            return 16;
        }
        return error instanceof IOException ? 15 : 0;
    }

    public static int a(Throwable error, String[] headers) {
        return 0;
    }
}
