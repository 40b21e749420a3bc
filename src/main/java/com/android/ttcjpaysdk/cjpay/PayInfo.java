/*
 * Parses the payment JSON into one flat holder for every channel: data.sdk_info fills the channel
 * fields, and data.trade_info fills the signing fields and way. When both objects are present it
 * also builds sortedQuery, the text whose signature AbstractPayTask checks against ttSign. Parsing
 * never throws; any error is logged and the partly filled object is returned, with unset fields
 * left null and missing keys read as empty strings.
 */
package com.android.ttcjpaysdk.cjpay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 保存发起支付需要的数据
 *
 */
public class PayInfo {

    // CJPay
    public String callBackUrl;
    public String ttSign;
    public String ttSignType;
    public String sortedQuery;
    public String orderInfo; // 不包含 sign 和 sign_type
    /**
     * Stays 0 when trade_info is absent, which PayManager rejects as unsupported; defaults to 1
     * when trade_info has no way key.
     */
    public int way;

    // WxPay
    public String appId;
    public String packageName;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timestamp;
    public String sign;
    public String signType;

    // Alipay
    public String url; // 完整的订单信息（包括sign和sign_type）

    public static PayInfo parse(String dataJson) {
        PayInfo info = new PayInfo();

        try {
            JSONObject data = new JSONObject(dataJson);
            JSONObject tempData = data.optJSONObject("data");
            if (tempData != null) {
                JSONObject sdkInfo = tempData.optJSONObject("sdk_info");
                JSONObject tradeInfo = tempData.optJSONObject("trade_info");

                if (sdkInfo != null) {
                    info.sign = sdkInfo.optString("sign");
                    info.packageName = sdkInfo.optString("package");
                    info.timestamp = sdkInfo.optString("timestamp");
                    info.partnerId = sdkInfo.optString("partnerid");
                    info.appId = sdkInfo.optString("appid");
                    info.prepayId = sdkInfo.optString("prepayid");
                    info.nonceStr = sdkInfo.optString("noncestr");
                    info.signType = sdkInfo.optString("sign_type");
                    info.orderInfo = sdkInfo.optString("order_info");
                    info.url = sdkInfo.optString("url");
                }

                if (tradeInfo != null) {
                    info.ttSign = tradeInfo.optString("tt_sign");
                    info.callBackUrl = tradeInfo.optString("call_back_url");
                    info.way = tradeInfo.optInt("way", 1);
                    info.ttSignType = tradeInfo.optString("tt_sign_type");
                }

                // Without both objects there is nothing to sign, so sortedQuery stays null and
                // checkParams later fails.
                if (sdkInfo == null || tradeInfo == null) {
                    return info;
                }

                // 按 key 排序拼接待验签的字符串
                List<KeyValue> queryData = new ArrayList<>();
                // Works on a copy so removing tt_sign and tt_sign_type leaves the parsed
                // trade_info intact; the signature fields are left out of the signed text, while
                // sdk_info's sign is put in.
                JSONObject signData = new JSONObject(tradeInfo.toString());
                queryData.add(new KeyValue("sign", info.sign));
                signData.remove("tt_sign");
                signData.remove("tt_sign_type");
                Iterator<String> ite = signData.keys();
                while (ite.hasNext()) {
                    String key = ite.next();
                    String value = signData.optString(key, "");
                    // Keys are lowercased before sorting, and optString turns numbers or nested
                    // objects into their text form.
                    queryData.add(new KeyValue(key.toLowerCase(), value));
                }
                // Orders by String.compareTo on the lowercased keys; Collections.sort is stable,
                // so equal keys keep insertion order.
                Collections.sort(queryData, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareKeys((KeyValue) o1, (KeyValue) o2);
                    }

                    public int compareKeys(KeyValue lhs, KeyValue rhs) {
                        return lhs.getKey().compareTo(rhs.getKey());
                    }
                });

                // Example: trade_info {way:1, call_back_url:u, tt_sign:x} with sign s gives
                // call_back_url=u&sign=s&way=1; values are not URL-encoded.
                StringBuilder sb = new StringBuilder();
                boolean isFirst = true;
                for (KeyValue pair : queryData) {
                    if (!isFirst) {
                        sb.append("&");
                    }
                    isFirst = false;
                    sb.append(pair.getKey());
                    sb.append("=");
                    sb.append(pair.getValue());
                }
                info.sortedQuery = sb.toString();
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return info;
    }

}
