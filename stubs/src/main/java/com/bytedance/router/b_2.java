package com.bytedance.router;

import android.content.Intent;

/** Part of the stand-in for the vendor's router: a route being opened, b() its url, g() its intent. */
public class b_2 {
    private final String url;
    private final Intent intent;

    b_2(String url, Intent intent) {
        this.url = url;
        this.intent = intent;
    }

    public String b() {
        return url;
    }

    public Intent g() {
        return intent;
    }
}
