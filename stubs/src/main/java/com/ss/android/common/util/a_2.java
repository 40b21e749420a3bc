package com.ss.android.common.util;

/**
 * Stand-in for the vendor's url constants: a(path) and c(path) are the path on the app's server,
 * which the system setting "aikid.api_host" names (as the app's ApiHost does).
 */
public class a_2 {
    private static final String host = System.getProperty("aikid.api_host", "https://api.example");

    public static String a(String path) {
        return host + path;
    }

    public static String c(String path) {
        return host + path;
    }
}
