package com.edu.android.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The shop's endpoints of the backend stand-in: the products (the seed's "products", each ID,
 * Name and Price in cents), the order (POST /data-edu/product/place_order/ with product_id and
 * pay_channel: kept in "pay_orders", unpaid, and answered with the URL of its cashier page) and
 * that page, GET /data-edu/product/cashier/?order_id= (backend/pages/cashier.html; the path is
 * this stand-in's, the app opens the URL that the order gives). The page holds the order's pay
 * data for WeChat (way 1) and Alipay (way 2) as the payment SDK's bridge takes it, {data:
 * {sdk_info, trade_info}}, and the result that it hands back to the shop. All of it is signed
 * (SHA1withRSA) with this stand-in's own key, which the key that the app checks with is not:
 * nothing here pays an order.
 */
class PayEndpoints {
    private final BackendServer server;
    private final KeyPair key;
    private final String page;

    PayEndpoints(BackendServer server) {
        this.server = server;
        server.state.add("pay_orders", new JsonArray());
        page = new String(BackendServer.resource("pages/cashier.html"), StandardCharsets.UTF_8);
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            key = generator.generateKeyPair();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        server.route("GET", "/data-edu/product/list/", false, call -> server.state.get("products"));
        server.route("POST", "/data-edu/product/place_order/", true, this::placeOrder);
        server.route("GET", "/data-edu/product/cashier/", false, this::cashier);
    }

    private Object placeOrder(BackendServer.Call call) throws BackendServer.ApiError {
        JsonObject product = null;
        for (JsonElement element : server.state.getAsJsonArray("products")) {
            if (element.getAsJsonObject().get("ID").getAsString().equals(call.param("product_id"))) {
                product = element.getAsJsonObject();
            }
        }
        if (product == null) {
            throw new BackendServer.ApiError(2, "no such product");
        }
        JsonArray orders = server.state.getAsJsonArray("pay_orders");
        JsonObject order = new JsonObject();
        order.addProperty("order_id", String.valueOf(9001 + orders.size()));
        order.add("user_id", call.user.get("user_id"));
        order.add("product_id", product.get("ID"));
        order.add("name", product.get("Name"));
        order.add("price", product.get("Price"));
        order.addProperty("pay_channel", call.param("pay_channel"));
        order.addProperty("status", "unpaid");
        orders.add(order);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("url", server.url() + "/data-edu/product/cashier/?order_id=" + order.get("order_id").getAsString());
        return data;
    }

    private Object cashier(BackendServer.Call call) throws BackendServer.ApiError {
        JsonObject order = null;
        for (JsonElement element : server.state.getAsJsonArray("pay_orders")) {
            if (element.getAsJsonObject().get("order_id").getAsString().equals(call.param("order_id"))) {
                order = element.getAsJsonObject();
            }
        }
        if (order == null) {
            throw new BackendServer.ApiError(2, "no such order");
        }
        String id = order.get("order_id").getAsString();
        String cents = order.get("price").getAsString();
        JsonObject pay = new JsonObject();
        pay.add("wechat", payData(id, cents, 1));
        pay.add("alipay", payData(id, cents, 2));
        JsonObject response = new JsonObject();
        response.addProperty("out_trade_no", id);
        response.add("trade_status", order.get("status"));
        response.addProperty("total_amount", cents);
        JsonObject merchant = new JsonObject();
        merchant.add("response", response);
        merchant.addProperty("sign", sign(response.toString()));
        merchant.addProperty("sign_type", "RSA");
        pay.add("merchant", merchant);
        String html = page.replace("{{name}}", order.get("name").getAsString())
                .replace("{{price}}", String.format("%d.%02d", Integer.parseInt(cents) / 100, Integer.parseInt(cents) % 100))
                .replace("{{order}}", pay.toString());
        return new BackendServer.Raw("text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The order's {data: {sdk_info, trade_info}} for the way (1 WeChat, 2 Alipay). */
    private JsonObject payData(String id, String cents, int way) {
        String orderInfo = "out_trade_no=" + id + "&total_amount=" + cents + "&subject=aikid";
        TreeMap<String, String> sdk = new TreeMap<>();
        sdk.put("appid", "wx_aikid_stand_in");
        sdk.put("partnerid", "aikid");
        sdk.put("prepayid", "wx" + id + "_" + way);
        sdk.put("noncestr", Long.toHexString(System.nanoTime()));
        sdk.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        sdk.put("package", "Sign=WXPay");
        sdk.put("order_info", orderInfo);
        String sdkSign = sign(query(sdk));
        TreeMap<String, String> trade = new TreeMap<>();
        trade.put("way", String.valueOf(way));
        trade.put("out_trade_no", id);
        trade.put("total_amount", cents);
        trade.put("call_back_url", server.url() + "/data-edu/product/cashier/?order_id=" + id);
        // what the app checks: sdk_info's sign with trade_info's pairs, sorted (PayInfo.parse)
        TreeMap<String, String> signed = new TreeMap<>(trade);
        signed.put("sign", sdkSign);
        JsonObject sdkInfo = new JsonObject();
        sdk.forEach(sdkInfo::addProperty);
        sdkInfo.addProperty("sign", sdkSign);
        sdkInfo.addProperty("sign_type", "RSA");
        sdkInfo.addProperty("url", orderInfo + "&sign=\"" + sdkSign + "\"&sign_type=\"RSA\"");
        JsonObject tradeInfo = new JsonObject();
        trade.forEach(tradeInfo::addProperty);
        tradeInfo.addProperty("way", way);
        tradeInfo.addProperty("tt_sign", sign(query(signed)));
        tradeInfo.addProperty("tt_sign_type", "RSA");
        JsonObject data = new JsonObject();
        data.add("sdk_info", sdkInfo);
        data.add("trade_info", tradeInfo);
        JsonObject payData = new JsonObject();
        payData.add("data", data);
        return payData;
    }

    private static String query(TreeMap<String, String> pairs) {
        StringBuilder query = new StringBuilder();
        pairs.forEach((k, v) -> query.append(query.length() == 0 ? "" : "&").append(k).append('=').append(v));
        return query.toString();
    }

    private String sign(String text) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(key.getPrivate());
            signature.update(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
