/*
 * These tests drive the shop from the home screen's purchase dialog through to the payment SDK's
 * H5 cashier. Each test signs in, opens the product window through ShopService with results::add
 * as its callback, taps a product and lands on a TTCJH5PayActivity. The cashier page's script
 * never runs. Instead, loaded() fires onPageFinished by hand so that the app injects its bridge,
 * and call() delivers the JSON prompt that the bridge would send. The bridge's answers are read
 * back as the last javascript: URL the page loaded. order() pulls the pay data out of the JSON
 * embedded in the cashier's HTML. The callback codes a test receives build up in results, which is
 * fresh for every test.
 */
package com.edu.android.aikid.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.ttcjpaysdk.cjpay.PayManager;
import com.android.ttcjpaysdk.cjweb.TTCJH5PayActivity;
import com.android.ttcjpaysdk.cjweb.view.TTCJWebView;
import com.edu.android.aikid.R;
import com.edu.android.aikid.activity.MainActivity;
import com.edu.android.aikid.browser.BrowserTest;
import com.edu.android.aikid.launch.AppTestRunner;
import com.edu.android.aikid.launch.Backend;
import com.edu.android.aikid.launch.Host;
import com.edu.android.aikid.launch.Screens;
import com.edu.android.common.depend.ModuleRouter;
import com.edu.android.common.depend.api.ShopService;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The shop, as the home screen's purchase dialog opens it: the products of the backend stand-in,
 * the order, the payment SDK's H5 cashier and the pay tasks. Robolectric's WebView runs no
 * script: the test calls the cashier's bridge as its page does, through the prompt that the
 * bridge's script sends. The stand-in signs its orders with a key of its own, so the app's check
 * refuses them; the WeChat app is not installed, unless a test says so.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp")
public class PayTest {
    /**
     * Wraps each test, and its server supplies the product list, the orders and the cashier pages.
     */
    @Rule
    public final Backend backend = new Backend();

    /**
     * This is an instance field, so the activity stack starts empty in every test.
     */
    private final Host host = new Host(true);
    /** What the product window's caller was told. */
    private final List<Integer> results = new ArrayList<>();
    /** The home screen, whose dialog the product window is. */
    private Activity home;

    /** The home screen as the seed's first user (50 jewels), with the profile that the sign-in stored. */
    private void startSignedIn() {
        // Also stores the name, course and level that the profile would hold, so the home screen
        // opens with a full profile.
        Host.signIn("demo-session-1", 10001, "小明", "11", "1");
        // The home activity is kept because the product window is a dialog on top of it, and one
        // test checks that the dialog is gone.
        home = host.start(Host.launcherIntent());
    }

    /** The product window over the home screen, the test as its caller, and a product tapped. */
    private TTCJH5PayActivity buy(String product) {
        startSignedIn();
        // results::add collects every code the shop reports to its caller. The tests later compare
        // the list as a whole.
        ModuleRouter.getService(ShopService.class).showProductWindow(host.top(), "购买课程", results::add);
        // Lets the product list request finish, so the product views exist before the tap.
        host.settle();
        host.tap(product);
        // The order has to be placed and the cashier opened by the time the tap settles.
        assertTrue(host.top() instanceof TTCJH5PayActivity);
        return (TTCJH5PayActivity) host.top();
    }

    /**
     * The WebView sits inside the SDK's TTCJWebView, and that inner view is where the shadow
     * records loads and where the clients are installed.
     */
    private static WebView page(Activity cashier) {
        return ((TTCJWebView) cashier.findViewById(R.id.tt_cj_webview)).getWebView();
    }

    /** The cashier's page (the URL that it was opened on) has loaded: the app gives it the bridge. Answers the URL. */
    private static String loaded(Activity cashier) {
        // The cashier opens on its "link" extra, so the same URL is passed to onPageFinished. The
        // app's WebViewClient reacts by loading the bridge script.
        WebView page = page(cashier);
        String url = cashier.getIntent().getStringExtra("link");
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        return url;
    }

    /** The page's pay data and result, as the stand-in's cashier page holds them. */
    private static JSONObject order(String cashierUrl) throws Exception {
        // The page is fetched from the test server over HTTP, just as the WebView would fetch it.
        try (InputStream in = new URL(cashierUrl).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // The offset 18 is the length of the marker application/json">, so start points at the
            // first character of the JSON. If the marker is missing, indexOf gives -1, start
            // becomes 17 and the JSON parse fails.
            int start = html.indexOf("application/json\">") + 18;
            return new JSONObject(html.substring(start, html.indexOf("</script>", start)));
        }
    }

    /** The page calls window.stockJsbridgeAndroid.callHandler(type, data, its callback number 1). */
    private void call(Activity cashier, String type, JSONObject data) {
        WebView page = page(cashier);
        // For example, type "pay" gives {"method":"callHandler","args":["pay",{…},1]}. The fixed
        // callback number 1 is why every answer below reads onCallback(1, …).
        String message = "{\"method\":\"callHandler\",\"args\":[\"" + type + "\"," + data + ",1]}";
        // The prompt is the channel the bridge script uses to reach Java, so sending it to the
        // chrome client is the same as the page making the call. The result's callback does
        // nothing, since the answer comes back as a loaded URL.
        shadowOf(page).getWebChromeClient().onJsPrompt(page, page.getUrl(), message, "", new JsPromptResult(r -> { }));
        // Settle lets the handler's work and any activity it starts or finishes complete.
        host.settle();
    }

    /**
     * Follows the path a child takes when their balance is too low for a lecture.
     */
    @Test
    public void rechargeFromThePurchaseDialogOpensTheProductWindowWithTheStandInsProducts() {
        startSignedIn();
        // the sixth lecture costs 80 jewels
        RecyclerView lectures = (RecyclerView) host.top().findViewById(R.id.recyclerview);
        // Position 5 is the sixth lecture. It costs 80 jewels and the balance is 50, so the tap
        // opens the purchase dialog and not the lecture.
        host.tap(lectures.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.lesson_button));
        assertEquals("宝石余额：50", ((TextView) Screens.find(host.top(), "pop_text")).getText().toString());
        host.tap("充值");
        // The served log records each request together with its err_no. This entry proves the
        // product window asked the server for its list.
        assertTrue(backend.server.served().contains("GET /data-edu/product/list/ -> err_no 0"));
        assertEquals("购买课程", ((TextView) Screens.find(host.top(), "pop_title")).getText().toString());
        // The view-name prefixes are used exactly as the layout spells them, including "forth".
        String[] names = {"first", "second", "third", "forth"};
        String[] titles = {"60宝石", "300宝石", "680宝石", "1280宝石"};
        String[] prices = {"6", "29", "68", "128"};
        // Products and views pair up by index, for example the second product puts "300宝石" in
        // second_product_title and "29" in second_product_score.
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], ((TextView) Screens.find(host.top(), names[i] + "_product_title")).getText().toString());
            assertEquals(prices[i], ((TextView) Screens.find(host.top(), names[i] + "_product_score")).getText().toString());
        }
    }

    /**
     * A product tap places the order and opens the cashier on the URL returned for that order.
     */
    @Test
    public void aProductTappedPlacesTheOrderAndOpensTheCashierOnItsUrl() throws Exception {
        TTCJH5PayActivity cashier = buy("300宝石");
        assertTrue(backend.server.served().contains("POST /data-edu/product/place_order/ -> err_no 0"));
        String url = cashier.getIntent().getStringExtra("link");
        // The order id 9001 comes from the server's answer to place_order, which becomes part of
        // the cashier link.
        assertEquals(backend.server.url() + "/data-edu/product/cashier/?order_id=9001", url);
        // once the cashier shows, its page hears that it shows
        assertEquals("javascript:window.visualChange({\"code\":1})", shadowOf(page(cashier)).getLastLoadedUrl());
        // the order is kept, unpaid, and its page pays the product's price
        JSONObject order = order(url);
        // The server keeps the order unpaid, and the pay amount comes from the order data that the
        // cashier page embeds.
        assertEquals("unpaid", order.getJSONObject("merchant").getJSONObject("response").getString("trade_status"));
        assertEquals("2990", order.getJSONObject("alipay").getJSONObject("data").getJSONObject("trade_info").getString("total_amount"));
        // the product window over the home screen closed once the cashier opened
        assertNull(Screens.find(home, "300宝石"));
    }

    /**
     * The cashier's pay handler checks the order's signature before it calls the payment SDK.
     */
    @Test
    public void theCashiersPayRunsTheSignatureCheckWhichRefusesTheStandInsOrderAndTheCallerGetsNoPayment() throws Exception {
        TTCJH5PayActivity cashier = buy("60宝石");
        String url = loaded(cashier);
        // Records the bridge injection, so that a later unchanged last URL proves the page was
        // sent nothing further.
        String injected = shadowOf(page(cashier)).getLastLoadedUrl();
        assertTrue(injected, injected.startsWith("javascript:window.stockJsbridgeAndroid = new function"));
        // Sends the order's "alipay" section as the data of a "pay" call.
        call(cashier, "pay", order(url).getJSONObject("alipay"));
        // refused before Alipay is called: the task is dropped and the page gets no answer
        assertEquals(Host.app().getString(R.string.tt_cj_params_error), ShadowToast.getTextOfLatestToast());
        // The refused payment leaves no task registered with PayManager.
        assertNull(PayManager.getInstance().getCurrentTask());
        assertEquals(injected, shadowOf(page(cashier)).getLastLoadedUrl());
        // the child leaves the cashier: the caller hears "cancelled", nothing paid
        cashier.onBackPressed();
        host.settle();
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(Collections.singletonList(2), results);
    }

    /**
     * By default WeChat counts as not installed, so a pay with the "wechat" data is answered at
     * once.
     */
    @Test
    public void weChatNotInstalledAnswersCode3() throws Exception {
        TTCJH5PayActivity cashier = buy("60宝石");
        // The bridge answers on callback 1 with code 3 and leaves the cashier open, so the caller
        // has not been told anything yet.
        call(cashier, "pay", order(loaded(cashier)).getJSONObject("wechat"));
        assertEquals("javascript:window.stockJsbridgeAndroid.onCallback(1, [{\"code\":3,\"msg\":\"未安装微信\"}])",
                shadowOf(page(cashier)).getLastLoadedUrl());
        assertTrue(results.isEmpty());
    }

    /**
     * Builds two WeChat tasks by hand and delivers a pay response in the form WeChat sends it, to
     * check how a response finds its task.
     */
    @Test
    public void aWeChatReturnIntentReachesTheTaskByItsPrepayId() throws Exception {
        // the test says that WeChat is installed; the rest of its API is the real SDK's
        IWXAPI sdk = WXAPIFactory.createWXAPI(Host.app(), "wx_aikid_stand_in", true);
        // A dynamic proxy answers only isWXAppInstalled with true and forwards every other method
        // to the real SDK object.
        IWXAPI installed = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> "isWXAppInstalled".equals(method.getName()) ? Boolean.TRUE : method.invoke(sdk, args));
        List<String> told = new ArrayList<>();
        // Two tasks with different prepay ids are created, so the response must be routed to one
        // of them and must leave the other alone.
        for (String prepayId : new String[]{"wx9001", "wx9002"}) {
            String data = "{\"data\":{\"sdk_info\":{\"prepayid\":\"" + prepayId + "\"},\"trade_info\":{\"way\":1}}}";
            PayManager.getInstance().createTask(null, installed, data, (code, text) -> told.add(prepayId + " " + code));
        }
        // WeChat returns to the app: the pay of the first order was cancelled (-2)
        PayResp resp = new PayResp();
        resp.prepayId = "wx9001";
        resp.errCode = -2;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The SDK checks this token key when the message arrives, so the entry activity accepts
        // the bundle.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = Host.app().getPackageName();
        // The target is the app's own WXPayEntryActivity, so the delivery goes through the same
        // entry point a real return would use.
        args.targetClassName = Host.app().getPackageName() + ".wxapi.WXPayEntryActivity";
        args.content = "weixin://pay";
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(Host.app(), args));
        host.settle();
        // Only the task with prepay id wx9001 is told, and the response's errCode of -2 reaches it
        // as code 2.
        assertEquals(Collections.singletonList("wx9001 2"), told);
        // The task that was answered is removed from PayManager.
        assertNull(PayManager.getInstance().getTask("wx9001"));
        // The entry activity finishes itself after passing the response on.
        assertFalse(host.top() instanceof com.edu.android.aikid.wxapi.WXPayEntryActivity);
    }

    /**
     * goMerchant is how the page hands control back to the app.
     */
    @Test
    public void goMerchantClosesTheCashierWithTheOrderResult() throws Exception {
        TTCJH5PayActivity cashier = buy("680宝石");
        // Sends the order's "merchant" section, which is the data the page would pass back.
        call(cashier, "goMerchant", order(loaded(cashier)).getJSONObject("merchant"));
        // The cashier finishes and the caller gets code 2, because the merchant data reports the
        // trade as unpaid.
        assertTrue(cashier.isFinishing());
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(Collections.singletonList(2), results);
    }

    /**
     * Exercises the page's navigation calls, the titles, the visibility events and how back
     * behaves with the WebView history.
     */
    @Test
    public void theCashiersPageSetsItsTitleOpensAnotherPageAndBackGoesThroughItsHistoryUntilItIsDisabled() throws Exception {
        TTCJH5PayActivity cashier = buy("60宝石");
        String url = loaded(cashier);
        // setTitle shows only the title in the SDK's title view and answers the page with code 0.
        call(cashier, "setTitle", new JSONObject().put("title", "收银台").put("subTitle", "9001"));
        assertEquals("收银台", ((TextView) cashier.findViewById(R.id.tt_cj_title_view)).getText().toString());
        assertEquals("javascript:window.stockJsbridgeAndroid.onCallback(1, [{\"code\":0,\"message\":\"\"}])",
                shadowOf(page(cashier)).getLastLoadedUrl());

        // goH5 opens a second cashier activity on the given URL, title and background colour.
        call(cashier, "goH5", new JSONObject().put("url", url + "&page=help").put("title", "帮助").put("backgroundColor", "#FFF3E0"));
        Activity help = host.top();
        assertTrue(help instanceof TTCJH5PayActivity && help != cashier);
        assertEquals(url + "&page=help", help.getIntent().getStringExtra("link"));
        assertEquals("帮助", ((TextView) help.findViewById(R.id.tt_cj_title_view)).getText().toString());
        // the cashier below hears that it no longer shows
        assertEquals("javascript:window.visualChange({\"code\":2})", shadowOf(page(cashier)).getLastLoadedUrl());
        // The help page is finished by hand, so the first cashier returns to the top.
        help.finish();
        host.settle();

        // Two history entries let the WebView go back once, so the first back press goes back
        // through the page history and does not close the cashier.
        shadowOf(page(cashier)).pushEntryToHistory(url);
        shadowOf(page(cashier)).pushEntryToHistory(url + "#wechat");
        cashier.onBackPressed();
        host.settle();
        // One goBack and no change on top shows that back stayed inside the page's history.
        assertEquals(1, shadowOf(page(cashier)).getGoBackInvocations());
        assertTrue(host.top() == cashier && results.isEmpty());
        // Once the page disables its history, a back press skips goBack (the count stays at 1) and
        // closes the cashier with code 2.
        call(cashier, "disableHistory", new JSONObject());
        cashier.onBackPressed();
        host.settle();
        assertEquals(1, shadowOf(page(cashier)).getGoBackInvocations());
        assertTrue(host.top() instanceof MainActivity);
        assertEquals(Collections.singletonList(2), results);
    }

    /**
     * An error received while offline must keep the error view up even after onPageFinished.
     */
    @Test
    public void aCashierPageThatFailsOfflineKeepsTheNetworkErrorWhenItFinishesAndTheRetryLoadsIt() {
        TTCJH5PayActivity cashier = buy("60宝石");
        WebView page = page(cashier);
        String url = cashier.getIntent().getStringExtra("link");
        View error = cashier.findViewById(R.id.tt_cj_loading_error_layout);
        // A null active network makes the connectivity check report offline, which is why the
        // error text is the network one.
        shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The error is raised before onPageFinished, which is the order a failed load produces.
        // The finish callback must not hide the error view again.
        shadowOf(page).getWebViewClient().onReceivedError(page, BrowserTest.request(url), BrowserTest.nameNotResolved());
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(Host.app().getString(R.string.tt_cj_network_error),
                ((TextView) cashier.findViewById(R.id.tt_cj_error_tip)).getText().toString());
        assertFalse(cashier.findViewById(R.id.tt_cj_webview).getVisibility() == View.VISIBLE);

        // The network comes back before the retry. The retry's load is then finished through
        // loaded(), which must hide the error view and show the page.
        Host.onWifi();
        host.tap("reconnect_btn");
        loaded(cashier);
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, cashier.findViewById(R.id.tt_cj_webview).getVisibility());
    }

    @Test
    public void aProductListOrAnOrderThatFailsToLoadIsToldAndOpensNothing() {
        startSignedIn();
        // Fails only the next product-list request, so the second attempt below gets a working
        // list.
        backend.server.failNext("/data-edu/product/list/", 1);
        ModuleRouter.getService(ShopService.class).showProductWindow(host.top(), "购买课程", results::add);
        host.settle();
        assertEquals("加载失败，请检测网络", ShadowToast.getTextOfLatestToast());
        // A failed list shows a toast and builds no product views.
        assertNull(Screens.find(host.top(), "60宝石"));

        ModuleRouter.getService(ShopService.class).showProductWindow(host.top(), "购买课程", results::add);
        host.settle();
        // The failure is set after the window has loaded, so it hits only the place_order request
        // made by the tap.
        backend.server.failNext("/data-edu/product/place_order/", 1);
        host.tap("60宝石");
        assertEquals("订单加载失败，请检测网络", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof MainActivity);
        // A failed order keeps the home screen on top and reports nothing to the caller.
        assertTrue(results.isEmpty());
    }
}
