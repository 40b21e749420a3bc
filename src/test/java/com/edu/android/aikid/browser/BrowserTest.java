/*
 * Tests of the web page screen. openCard starts it through the router as the home's jewel entry
 * does, and call hands the web client a bridge url. lastMessage and answer read back the script
 * the app evaluated in the page. The tests cover which calls reach their handlers, which are
 * refused by url or by host, how back presses are shared between page and activity, and how a
 * failed load shows an error view whose retry loads again. In an answer, code 1 marks a handled
 * call and 0 a refused one.
 */
package com.edu.android.aikid.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.edu.android.aikid.browser.activity.BrowserActivity;
import com.edu.android.aikid.launch.AppTestRunner;
import com.edu.android.aikid.launch.Backend;
import com.edu.android.aikid.launch.Host;
import com.edu.android.aikid.mine.activity.UserAgreementActivity;
import com.edu.android.common.config.ApiHost;
import com.edu.android.widget.ErrorView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.Map;

/**
 * The web page screen (//browser/webview) and its JS bridge, driven as a page drives it: each call
 * is a "bytedance://" url that the page loads, each answer a script the app evaluates in the page.
 */
@RunWith(AppTestRunner.class)
public class BrowserTest {
    @Rule
    public final Backend backend = new Backend();

    private final Host host = new Host(true);
    /**
     * The card's address on the app's own api host. Pages on this host may make every call tested
     * below.
     */
    private final String card = ApiHost.getHost() + "/data-edu/aikid-gem/card/";

    /** Opens the jewel card as the home screen's jewel entry does. */
    private BrowserActivity openCard() {
        // The landscape orientation is checked below as reverse landscape. The monitor names
        // become the names under which the page's state is reported in later tests.
        com.bytedance.router.h.a(Host.app(), "//browser/webview")
                .a("url", card)
                .a("title", "宝石卡")
                .a("orientation", "landscape")
                .a("monitor_launch_event", "jewel_card_load")
                .a("monitor_page_fail", "jewel_card_whitescreen")
                .a();
        // settle lets the router's start finish, so the browser is on top when it is cast.
        host.settle();
        return (BrowserActivity) host.top();
    }

    private static WebView page(Activity activity) {
        return activity.findViewById(com.edu.android.aikid.browser.R.id.webview);
    }

    /** The page calls func; true when the bridge took the url. */
    public static boolean call(WebView page, String func, String params, String callbackId) {
        // The message is the JSON a page's bridge script sends, and the app's answer is matched to
        // it by callback_id.
        String msg = "{\"type\":\"call\",\"func\":\"" + func + "\",\"params\":" + params
                + ",\"callback_id\":\"" + callbackId + "\",\"version\":1}";
        // Uri.encode keeps the JSON's quotes and braces intact inside the query parameter. The
        // return value says whether the client kept the url from loading as a page.
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
                "bytedance://dispatch_message/?msg=" + Uri.encode(msg));
    }

    /** The last message the app handed to the page. */
    public static JSONObject lastMessage(WebView page) throws Exception {
        // The app wraps one JSON argument in a function call, so the text between the first '('
        // and the last ')' is that argument. Before any script has run, an empty object is
        // returned.
        String script = shadowOf(page).getLastEvaluatedJavascript();
        return script == null ? new JSONObject()
                : new JSONObject(script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')));
    }

    /** Waits for the answer to the page's callback. */
    public static JSONObject answer(WebView page, String callbackId) throws Exception {
        // Some handlers answer later, for example after a network fetch, so this polls until the
        // last script carries this callback id.
        Host.await(() -> {
            try {
                return callbackId.equals(lastMessage(page).optString("callback_id"));
            } catch (Exception e) {
                // A script that doesn't parse fails the test at once instead of being polled
                // again.
                throw new AssertionError(e);
            }
        });
        return lastMessage(page).getJSONObject("params");
    }

    @Test
    public void theJewelCardRouteOpensTheBrowserWithItsUrlAndTitle() {
        BrowserActivity browser = openCard();

        assertEquals(card, shadowOf(page(browser)).getLastLoadedUrl());
        assertEquals("宝石卡", browser.getIntent().getStringExtra("title"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, browser.getRequestedOrientation());
    }

    @Test
    public void eachBridgeCallReachesItsHandlerAndItsAnswerThePagesCallback() throws Exception {
        WebView page = page(openCard());

        assertTrue(call(page, "toast", "{\"text\":\"hello\"}", "cb1"));
        // The toast call is answered with code 1, and the text reaches the toast.
        assertEquals(1, answer(page, "cb1").getInt("code"));
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        // app.fetch of the app's server, through the stand-in: a GET with its parameters
        call(page, "app.fetch", "{\"url\":\"" + ApiHost.getHost() + "/ey/update/v1/check\",\"method\":\"GET\","
                + "\"params\":{\"version_code\":\"1\"}}", "cb2");
        // The fetch's answer nests the server's JSON under data, so the version sits at
        // data.data.version_name.
        JSONObject fetched = answer(page, "cb2");
        assertEquals(200, fetched.getInt("code"));
        assertEquals("1.2.0", fetched.getJSONObject("data").getJSONObject("data").getString("version_name"));

        call(page, "sendLogV3", "{\"eventName\":\"jewel_card_show\",\"params\":{\"from\":\"home\"}}", "cb4");
        assertEquals(1, answer(page, "cb4").getInt("code"));
        // The event reaches the analytics log as its name followed by its JSON parameters.
        assertTrue(Host.logged("AnalyticsUtils", "jewel_card_show {\"from\":\"home\"}"));

        call(page, "log", "{\"level\":\"warning\",\"message\":\"card drawn\"}", "cb5");
        assertEquals(1, answer(page, "cb5").getInt("code"));
        assertTrue(Host.logged("jsbridge", "card drawn"));

        call(page, "showPageState", "{\"type\":\"jewel_card_whitescreen\",\"state\":0}", "cb6");
        assertEquals(1, answer(page, "cb6").getInt("code"));
        // State 0 reaches the monitor as status 0 of jewel_card_whitescreen_new. The report is
        // sent in the background, so it is awaited.
        Host.await(() -> backend.server.monitor.events("jewel_card_whitescreen_new").stream()
                .anyMatch(event -> event.get("status").getAsInt() == 0));

        call(page, "preloadWebImage", "{\"urls\":[\"" + ApiHost.getHost() + "/falcon/static/jewel.png\"]}", "cb7");
        assertEquals(1, answer(page, "cb7").getInt("code"));
        // Preloading fetches the image from the server exactly once.
        Host.await(() -> backend.server.hits("/falcon/static/jewel.png") == 1);

        // redirectTo opens the route with the parameters and closes the page
        call(page, "redirectTo", "{\"url\":\"//mine/agreement\",\"params\":{\"title\":\"rules\"}}", "cb8");
        assertEquals(1, answer(page, "cb8").getInt("code"));
        // settle lets the redirect open the route before the checks; the route's title extra comes
        // from params.
        host.settle();
        assertTrue(host.top() instanceof UserAgreementActivity);
        assertEquals("rules", host.top().getIntent().getStringExtra("title"));
    }

    @Test
    public void aCallOutsideWhatThePageMayDoIsRefused() throws Exception {
        WebView page = page(openCard());

        // A fetch of a url off the app's host is refused with code 0, even when the card page
        // asks.
        call(page, "app.fetch", "{\"url\":\"http://untrusted.example/balance\",\"method\":\"GET\"}", "cb1");
        assertEquals(0, answer(page, "cb1").getInt("code"));

        // a page of another host may call the public methods only
        page.loadUrl("http://untrusted.example/page.html");
        // Once the page is on another host, toast is refused and shows nothing, while goBack is
        // still answered with 1.
        call(page, "toast", "{\"text\":\"hello\"}", "cb2");
        assertEquals(0, answer(page, "cb2").getInt("code"));
        assertNull(ShadowToast.getTextOfLatestToast());
        call(page, "goBack", "{}", "cb3");
        assertEquals(1, answer(page, "cb3").getInt("code"));
        // a url of another scheme is the page's own
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, card));
    }

    @Test
    public void backSendsOnGoBackThenGoesBackInHistoryOrFinishes() throws Exception {
        BrowserActivity browser = openCard();
        WebView page = page(browser);

        // the page takes the back press itself
        browser.onBackPressed();
        // The first back press goes to the page instead: the app evaluates an onGoBack event in
        // it.
        Host.await(() -> shadowOf(page).getLastEvaluatedJavascript() != null);
        assertEquals("onGoBack", lastMessage(page).getString("event"));
        call(page, "goBack", "{}", "cb1");
        // The page's goBack call here leaves the browser on top and not finishing.
        host.settle();
        assertTrue(host.top() == browser && !browser.isFinishing());

        // With history a back press goes back one page; without history the browser finishes and
        // nothing is left on top.
        shadowOf(page).setCanGoBack(true);
        browser.onBackPressed();
        host.settle();
        assertEquals(1, shadowOf(page).getGoBackInvocations());

        shadowOf(page).setCanGoBack(false);
        browser.onBackPressed();
        host.settle();
        assertNull(host.top());
    }

    @Test
    public void aPageThatFailsShowsTheErrorViewWhoseRetryLoadsItAgain() {
        BrowserActivity browser = openCard();
        WebView page = page(browser);
        View errorView = browser.findViewById(com.edu.android.aikid.browser.R.id.error_view);

        // A main-frame error followed by the page's finish shows the error view in place of the
        // web view. The failure also reaches the monitor as status 7.
        shadowOf(page).getWebViewClient().onReceivedError(page, request(card), nameNotResolved());
        shadowOf(page).getWebViewClient().onPageFinished(page, card);
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertEquals(View.GONE, page.getVisibility());
        Host.await(() -> backend.server.monitor.events("jewel_card_whitescreen_new").stream()
                .anyMatch(event -> event.get("status").getAsInt() == 7));

        // Loading a blank page first makes the retry's reload of the card show up as the last
        // loaded url.
        page.loadUrl("about:blank");
        ((ErrorView) errorView).retryView.performClick();
        assertEquals(card, shadowOf(page).getLastLoadedUrl());
        // A start and a finish with no error between them bring back the web view and hide the
        // error view.
        shadowOf(page).getWebViewClient().onPageStarted(page, card, null);
        shadowOf(page).getWebViewClient().onPageFinished(page, card);
        assertEquals(View.GONE, errorView.getVisibility());
        assertEquals(View.VISIBLE, page.getVisibility());
    }

    /** The error of a page whose host the device could not resolve, as the WebView hands it to its client. */
    public static WebResourceError nameNotResolved() {
        return new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "net::ERR_NAME_NOT_RESOLVED";
            }
        };
    }

    /** A main-frame GET of that URL, as the WebView hands it to its client. */
    public static WebResourceRequest request(final String url) {
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    @Test
    public void aFetchWithoutASupportedMethodIsAnsweredAndARedirectWithoutParametersOpensItsRoute() throws Exception {
        WebView page = page(openCard());

        String update = ApiHost.getHost() + "/ey/update/v1/check";
        // A fetch with no method, or with PUT, is answered with code 0.
        call(page, "app.fetch", "{\"url\":\"" + update + "\"}", "cb1");
        assertEquals(0, answer(page, "cb1").getInt("code"));
        call(page, "app.fetch", "{\"url\":\"" + update + "\",\"method\":\"PUT\"}", "cb2");
        assertEquals(0, answer(page, "cb2").getInt("code"));

        // A redirectTo without params still opens its route.
        call(page, "redirectTo", "{\"url\":\"//mine/agreement\"}", "cb3");
        assertEquals(1, answer(page, "cb3").getInt("code"));
        host.settle();
        assertTrue(host.top() instanceof UserAgreementActivity);
    }
}
