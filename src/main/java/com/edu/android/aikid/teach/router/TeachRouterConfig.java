/*
 * Fills two collections that the router hands in: a map from route key to activity class, and a
 * list of route interceptors. Neither method keeps any state of its own, so the router may call
 * them in either order.
 */
package com.edu.android.aikid.teach.router;

import android.app.Activity;

import com.bytedance.router.RouterConfig;
import com.bytedance.router.b.a_2;
import com.edu.android.aikid.account.activity.AccountEditActivity;
import com.edu.android.aikid.browser.activity.BrowserActivity;
import com.edu.android.aikid.feedback.activity.FeedBackActivity;
import com.edu.android.aikid.mine.activity.MineActivity;
import com.edu.android.aikid.mine.activity.UserAgreementActivity;
import com.edu.android.aikid.teach.activity.ClassOutlineActivity;
import com.edu.android.aikid.teach.activity.ClassReportActivity;
import com.edu.android.aikid.teach.activity.HaveClassActivity;
import com.edu.android.aikid.teach.activity.HomeworkHostActivity;
import com.edu.android.aikid.teach.activity.PrepareActivity;
import com.edu.android.aikid.teach.activity.UnitHostActivity;

import java.util.List;
import java.util.Map;

/**
 * The app's route table, handed to the router at start-up: each "//host/path" with the activity
 * that opens it, and the interceptors that run before a route opens.
 */
public class TeachRouterConfig implements RouterConfig {
    /**
     * A key only matches a route written exactly the same way, and putting a key a second time
     * would replace its earlier activity.
     */
    @Override
    public void registerRoutes(Map<String, Class<? extends Activity>> routes) {
        routes.put("//browser/webview", BrowserActivity.class);
        routes.put("//teach/homework", HomeworkHostActivity.class);
        routes.put("//mine/agreement", UserAgreementActivity.class);
        // This key opens the same activity as "//mine/agreement", so callers reach it only through
        // this exact spelling.
        routes.put("//mine/pravacy", UserAgreementActivity.class);
        routes.put("//teach/unit", UnitHostActivity.class);
        routes.put("//account/edit", AccountEditActivity.class);
        routes.put("//mine/mine", MineActivity.class);
        routes.put("//teach/prepare", PrepareActivity.class);
        routes.put("//setting/feedback", FeedBackActivity.class);
        routes.put("//teach/have_class", HaveClassActivity.class);
        routes.put("//teach/classreport", ClassReportActivity.class);
        routes.put("//teach/classoutline", ClassOutlineActivity.class);
    }

    /**
     * Appends to the router's list rather than replacing it, so interceptors already in the list
     * stay in place ahead of this one.
     */
    @Override
    public void registerInterceptors(List<a_2> interceptors) {
        interceptors.add(new PermissionRouteInterceptor());
    }
}
