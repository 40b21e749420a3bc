/*
 * Checks deep links entering through SchemeActivity: a tapped push notification whose open_url is
 * a webview link should end on BrowserActivity with the decoded page URL and log the click, and a
 * class report link without a signed-in user should reach the login route, which has no target
 * here, so nothing opens.
 */
package com.edu.android.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.edu.android.aikid.browser.activity.BrowserActivity;
import com.edu.android.aikid.launch.AppTestRunner;
import com.edu.android.aikid.launch.Host;
import com.ss.android.pushmanager.client.MessageAppManager;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Deep links, from a push notification's tap or a link, through SchemeActivity to the app's router;
 * a signed-in user's class report link is ClassReportTest's.
 */
@RunWith(AppTestRunner.class)
public class SchemeActivityTest {
    @Test
    public void aTappedPushOpensItsLinkThroughSchemeActivityInTheWebPage() {
        Host.signIn("demo-session-1", 10001);
        Host host = new Host(true);
        // The open_url carries its target percent-encoded (https%3A%2F%2F…); the browser must
        // receive it decoded, as the next assertion checks.
        MessageAppManager.inst().clickNotification("{\"id\":42,\"title\":\"AI Kid\",\"text\":\"Your jewel card\","
                + "\"pass_through\":0,\"post_back\":\"pb-42\",\"open_url\":\"sslocal://webview?url=https%3A%2F%2Fexample.org%2Fcard\"}");
        host.settle();

        Activity top = host.top();
        assertTrue(top instanceof BrowserActivity);
        assertEquals("https://example.org/card", top.getIntent().getStringExtra("url"));
        // The click is logged with the message id and its post_back value.
        assertTrue(Host.logged("MessageAppManager", "click msg_id=42 clicked=true post_back=pb-42"));
    }

    @Test
    public void aLinkForAUserNotSignedInGoesToTheSignInRouteWhichOpensNothing() {
        // This test never signs in, so the class report link falls back to the login route.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("snssdk1249://teach/classreport?lesson_id=1001&status=2"));
        // start returns null when no activity opens.
        assertNull(new Host(true).start(link));
        assertTrue(Host.logged("SmartRouter", "no route for //account/login"));
    }
}
