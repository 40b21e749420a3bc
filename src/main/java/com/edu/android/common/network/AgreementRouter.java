/*
 * Two static entry points. Each calls com.bytedance.router.h.a with the context and a path, then
 * chains a "url" value and a "title" value, and ends with a no-argument a().
 */
package com.edu.android.common.network;

import android.content.Context;

public class AgreementRouter {
    public static void openAgreement(Context ctx) {
        com.bytedance.router.h.a(ctx, "//mine/agreement")
                .a("url", "https://www.learning-app.example/site/inapp/agreement.html")
                .a("title", "用户协议")
                .a();
    }

    public static void openPrivacy(Context ctx) {
        com.bytedance.router.h.a(ctx, "//mine/pravacy")
                .a("url", "https://www.learning-app.example/site/inapp/privacy.html")
                .a("title", "用户隐私")
                .a();
    }
}
