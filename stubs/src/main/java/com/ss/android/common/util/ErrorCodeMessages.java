package com.ss.android.common.util;

import com.edu.android.aikid.R;

/**
 * Stand-in for the vendor's error messages: the string of an error code, the codes of
 * {@link b_2#a(android.content.Context, Throwable)} (18 no network, 17 an unreadable answer,
 * 16 a timeout, 15 another transport error) and 19, an answer whose err_no is not 0; any other
 * code is an unknown error.
 */
public class ErrorCodeMessages {
    public static int getMessageId(int errorCode) {
        switch (errorCode) {
            case 15:
                return R.string.ss_error_network_error;
            case 16:
                return R.string.ss_error_network_timeout;
            case 17:
                return R.string.ss_error_api_error;
            case 18:
                return R.string.ss_error_no_connections;
            case 19:
                return R.string.ss_error_service_unavailable;
            default:
                return R.string.ss_error_unknown;
        }
    }
}
