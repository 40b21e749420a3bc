package com.edu.android.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.bytedance.router.RouterConfig;
import com.bytedance.router.b.a_2;
import com.edu.android.aikid.launch.AppTestRunner;
import com.edu.android.aikid.launch.Host;
import com.ss.android.pushmanager.client.MessageAppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

/**
 * Deep links, from a push notification's tap or a link, through SchemeActivity to the app's router.
 * The routes' own screens come with their areas, so here each route opens a placeholder.
 */
@RunWith(AppTestRunner.class)
public class SchemeActivityTest {
    public static class WebviewRoute extends Activity {
    }

    public static class ClassReportRoute extends Activity {
    }

    public static class LoginRoute extends Activity {
    }

    @Before
    public void routes() {
        com.bytedance.router.h.a(new RouterConfig() {
            @Override
            public void registerRoutes(Map<String, Class<? extends Activity>> routes) {
                routes.put("//browser/webview", WebviewRoute.class);
                routes.put("//teach/classreport", ClassReportRoute.class);
                routes.put("//account/login", LoginRoute.class);
            }

            @Override
            public void registerInterceptors(List<a_2> interceptors) {
            }
        });
    }

    @Test
    public void aTappedPushOpensItsLinkThroughSchemeActivityToTheWebviewRoute() {
        Host.signIn("demo-session-1", 10001);
        Host host = new Host(true);
        MessageAppManager.inst().clickNotification("{\"id\":42,\"title\":\"AI Kid\",\"text\":\"Your jewel card\","
                + "\"pass_through\":0,\"post_back\":\"pb-42\",\"open_url\":\"sslocal://webview?url=https%3A%2F%2Fexample.org%2Fcard\"}");
        host.settle();

        Activity top = host.top();
        assertTrue(top instanceof WebviewRoute);
        assertEquals("https://example.org/card", top.getIntent().getStringExtra("url"));
        boolean clickReported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MessageAppManager")) {
            clickReported |= item.msg.equals("click msg_id=42 clicked=true post_back=pb-42");
        }
        assertTrue(clickReported);
    }

    @Test
    public void aClassReportLinkRoutesWithItsExtrasForASignedInUserAndToLoginOtherwise() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("snssdk1249://teach/classreport?lesson_id=1001&status=2"));
        Activity top = new Host(true).start(new Intent(link));
        assertTrue(top instanceof LoginRoute);

        Host.signIn("demo-session-1", 10001);
        top = new Host(true).start(new Intent(link));
        assertTrue(top instanceof ClassReportRoute);
        assertEquals("1001", top.getIntent().getStringExtra("lesson_id"));
        assertEquals("2", top.getIntent().getStringExtra("status"));
    }
}
