/*
 * Fetches a JSON configuration on a worker thread and reports the outcome to a Handler. Message
 * 10000 carries a ConfigData holding the "default" and "app" objects from the response's "data";
 * message 10001 carries an error code in arg1. fetchConfig makes at most two attempts. It retries
 * only after an unexpected Throwable for which b_2.a returns at most 200.
 */
package com.edu.android.config;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.bytedance.article.common.network.ICommonApi;
import com.bytedance.common.utility.j;
import com.bytedance.common.utility.m;
import com.bytedance.ttnet.e.d;
import com.ss.android.common.util.b_2;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigFetcher {

    private static void fetchConfig(final Context context, String url, Handler cHandler) {
        // Stays 18 when j.c(context) is false: the body is skipped and the break after the try
        // ends the loop after one attempt.
        int errResult = 18;
        for (int count = 0; count < 2; count++) {
            try {
                if (j.c(context)) {
                    // Concatenating with an empty string turns a null url into the text "null".
                    String requestUrl = "" + url;
                    // the first attempt upgrades plain http to https
                    if (count == 0 && !m.a(requestUrl)
                            && !requestUrl.startsWith("https")
                            && requestUrl.startsWith("http")) {
                        // Replaces only the first "http", so attempt 0 uses https, while a retry
                        // on attempt 1 uses the url exactly as given.
                        requestUrl = requestUrl.replaceFirst("http", "https");
                    }
                    // pair.first becomes the host passed to d.a, and pair.second the path that
                    // gets "?app=1" appended.
                    Pair<String, String> pair = com.bytedance.frameworks.a.b.c.g.j.a(requestUrl, null);


                    String host = pair.first;
                    String uri = pair.second;
                    ICommonApi iChecker = d.a(host, ICommonApi.class);
                    ArrayList params = new ArrayList<>();
                    String resultStr =
                            (String) iChecker.get(-1, uri + "?app=1", params, true).a().e();
                    // An empty body, like a message other than "success" below, sets 17 and
                    // breaks, so a server-side rejection is never retried.
                    if (m.a(resultStr)) {
                        errResult = 17;
                        break;
                    }

                    JSONObject result = new JSONObject(resultStr);
                    if (!isSuccess(result)) {
                        errResult = 17;
                        break;
                    }

                    // notify change
                    JSONObject data = result.optJSONObject("data");
                    ConfigData configData = new ConfigData();
                    configData.defaultConfig = data.optJSONObject("default");
                    configData.appConfig = data.optJSONObject("app");

                    // 10000: config loaded
                    Message msg = cHandler.obtainMessage(10000);
                    msg.obj = configData;
                    cHandler.sendMessage(msg);
                    return;
                }
            } catch (JSONException e0) {
                // A JSONException records its code and falls through to the break, so unreadable
                // JSON is not retried.
                errResult = b_2.a(context, e0);
            } catch (Throwable throwable) {
                errResult = b_2.a(context, throwable);
                int sleepTimes = b_2.a(throwable, null);
                // A value above 200 from b_2.a ends the loop. Otherwise continue skips the break
                // and runs the second attempt.
                if (sleepTimes > 200) {
                    break;
                }
                continue;
            }
            // only a failed request that may be retried runs the loop again
            break;
        }

        // 10001: error, arg1 carries the error code
        Message msg = cHandler.obtainMessage(10001);
        msg.arg1 = errResult;
        cHandler.sendMessage(msg);
    }

    public static class ConfigData {
        public JSONObject defaultConfig;
        public JSONObject appConfig;
    }

    public static class FetchThread extends Thread{
        private String url;
        private Context context;
        private Handler handler;

        public FetchThread(Context context, String url, Handler handler) {
            super();
            this.context = context;
            this.url = url;
            this.handler = handler;
        }

        @Override
        public void run() {
            fetchConfig(context, url, handler);
        }
    }

    public static boolean isSuccess(final JSONObject jobj) throws JSONException {
        // A null object or a missing "message" field yields false.
        return jobj != null && "success".equals(jobj.optString("message"));
    }
}
