/*
 * Helpers around network call results: error display, connectivity checks, session expiry and
 * error reporting. showErrorMessage and handleResponse pass a failed BaseResponse's message to
 * com.bytedance.common.utility.n.a on the main thread. checkSession clears the stored session key
 * when a response reports an expired session. reportApiError filters failed results and hands them
 * to LectureFlagStore.reportNetError, together with the log id and size-limited request and
 * response text from getLogId, readRequestBody and readResponseBody.
 */
package com.edu.android.common.network;

import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.retrofit2.a.b_2;
import com.bytedance.retrofit2.a.c;
import com.bytedance.retrofit2.a.d;
import com.bytedance.retrofit2.c.g;
import com.bytedance.retrofit2.u;
import com.edu.android.aikid.R;
import com.edu.android.common.app.AppContext;
import com.edu.android.common.network2.NetworkStatus;
import com.edu.android.common.response.BaseResponse;
import com.edu.android.common.prefs.PreferenceStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import org.json.JSONObject;

public class LoginGuard {
    public static void showErrorMessage(final BaseResponse response) {
        if (response != null && !TextUtils.isEmpty(response.message)) {
            // Calls made off the main thread are posted to the main handler, so n.a always runs on
            // the main looper; main-thread callers run it directly.
            if (Looper.getMainLooper() != Looper.myLooper()) {
                AppContext.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        com.bytedance.common.utility.n.a(AppContext.getInstance(), response.message);
                    }
                });
            } else {
                com.bytedance.common.utility.n.a(AppContext.getInstance(), response.message);
            }

        }
    }

    public static void showNetError() {
        com.bytedance.common.utility.n.a(AppContext.getInstance(), R.string.common_net_error);
    }

    public static boolean checkNetwork(boolean showToast) {
        if (NetworkStatus.isConnected()) {
            return true;
        }

        NetworkStatus.refresh();

        if (NetworkStatus.isConnected()) {
            return true;
        } else if (showToast) {
            com.bytedance.common.utility.n.a(AppContext.getInstance(), R.string.no_net_error);
        }

        return false;
    }

    public static void handleResponse(u response) {
        if (response != null && response.e() != null && response.e() instanceof BaseResponse) {
            // Shows a message only when d() is true and the BaseResponse is not isSuccess; any
            // other result type, or a null one, shows nothing.
            if (response.d() && !((BaseResponse) response.e()).isSuccess()) {
                showErrorMessage((BaseResponse) response.e());
            }
        }
    }

    public static boolean checkSession(u response) {
        // With no stored session key there is nothing to expire, so the response is not inspected
        // and true is returned.
        if (TextUtils.isEmpty(PreferenceStore.getUserPrefs(AppContext.getInstance()).getString("session_key", ""))) {
            return true;
        } else if (response != null && response.e() != null && response.e() instanceof BaseResponse) {
            BaseResponse baseResponse = (BaseResponse) response.e();
            if (baseResponse.isSessionExceed()) {
                // The key is cleared first, so later checkSession calls return true from the first
                // branch; the false returned below tells the caller the session ended.
                PreferenceStore.getUserEditor(AppContext.getInstance()).putString("session_key", "").apply();
                com.ss.android.account.token.a_2.a(response.a() != null ? response.a().a() : "", response.c(), false, null);
                com.bytedance.router.h.a(AppContext.getInstance(), "//account/login").a();
                return false;
            }
        }

        return true;
    }

    public static String getLogId(u response) {
        String logId = "";

        if (response == null) {
            return logId;
        }

        // Returns b() of the first entry whose a() equals "x-tt-logid" in any letter case, or an
        // empty string when the response, the list or a match is missing.
        List<b_2> headers = response.c();
        if (headers == null) {
            return logId;
        }

        for (b_2 header : headers) {
            if (header.a().equalsIgnoreCase("x-tt-logid")) {
                logId = header.b();
                break;
            }
        }

        return logId;
    }


    public static String readRequestBody(c httpRequest) {

        String body = "";

        if (httpRequest == null) {
            return body;
        }

        g request = httpRequest.d();

        if (request == null) {
            return body;
        }

        // If request.b() is 2000 or more, the body stays empty, as it does for a null request or
        // any write failure. Smaller requests are written into a byte buffer and decoded with the
        // platform default charset.
        if (request.b() >= 2000L) {
            return body;
        }

        ByteArrayOutputStream outputStream = null;

        try {
            outputStream = new ByteArrayOutputStream();

            request.a(outputStream);
            body = outputStream.toString();

        } catch (Exception e) {
        } finally {

            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception ex) {
            }
        }

        return body;
    }


    public static String readResponseBody(u response) {
        String body = "";

        if (response == null) {
            return body;
        }

        d tContent = response.a();
        if (tContent == null || tContent.e() == null) {
            return body;
        }

        InputStream inputStream = null;

        try {
            inputStream = tContent.e().c_();
            // Only a ByteArrayInputStream with fewer than 2000 bytes left is read; any other
            // stream or size returns the empty string. The read moves that stream's position to
            // its end.
            if (inputStream instanceof ByteArrayInputStream) {
                ByteArrayInputStream byteStream = (ByteArrayInputStream) inputStream;
                if (byteStream.available() < 2000) {
                    byte[] contents = new byte[byteStream.available()];
                    byteStream.read(contents);
                    body = new String(contents);
                    return body;
                }
            }

            // not an in-memory stream or too large, ignore

        } catch (Exception e) {
        } finally {

            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception ex) {
            }
        }

        return body;
    }

    public static void reportApiError(c request, u response) {
        // Only results where d() is true and an object is present are checked; every throwable
        // from parsing or reporting is swallowed.
        if (response == null || !response.d() || response.e() == null) {
            return;
        }

        try {
            Object objResponse = response.e();
            d tContent = response.a();
            String logId = getLogId(response);

            // Only a positive errNo is reported, and a "/user/info" call failing with 101 is
            // skipped. For example, errNo 101 from "/api/user/info" sends nothing, while errNo 101
            // from another API is reported.
            if (objResponse instanceof BaseResponse && ((BaseResponse) objResponse).errNo > 0) {

                String curAPI = tContent != null ? tContent.a() : "";
                int errNo = ((BaseResponse) objResponse).errNo;

                if (TextUtils.isEmpty(curAPI)) {
                    return;
                }

                if (curAPI.contains("/user/info") && errNo == 101) {
                    return;
                }


                LectureFlagStore.reportNetError(
                        tContent != null ? tContent.a() : "",
                        ((BaseResponse) objResponse).message,
                        ((BaseResponse) objResponse).errNo,
                        logId,
                        readRequestBody(request),
                        readResponseBody(response)
                );
            } else if (objResponse instanceof String) {
                // The text is parsed as JSON and reported unless its "message" is empty or
                // "success"; err_no defaults to -1 when missing, and sms_login and
                // app_notice_status URLs are never reported.
                JSONObject json = new JSONObject((String) objResponse);
                String message = json.optString("message");
                if (!TextUtils.isEmpty(message) && !"success".equals(message)) {
                    String url = tContent != null ? tContent.a() : "";

                    if (TextUtils.isEmpty(url)
                            || url.contains("passport/mobile/sms_login/")
                            || url.contains("service/1/app_notice_status/")
                    ) {
                        return;
                    }


                    // SMS code errors of send_code are not reported
                    if (!TextUtils.isEmpty(url) && url.contains("passport/mobile/send_code/") && isSmsCodeError(url, json)) {
                        return;
                    }

                    LectureFlagStore.reportNetError(url, message, json.optInt("err_no", -1), logId, readRequestBody(request), readResponseBody(response));
                }
            }
        } catch (Throwable e) {

        }
    }

    private static boolean isSmsCodeError(String url, JSONObject json) {
        int errorCode = -1;
        // Without a "data" object the code stays -1, and a data object without "error_code" gives
        // 0 from optInt; neither value is in the listed set, so such send_code failures are
        // reported.
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            errorCode = data.optInt("error_code");
        }

        return errorCode == 1206 ||
                errorCode == 1304 ||
                errorCode == 1101 ||
                errorCode == 1102 ||
                errorCode == 1103;
    }
}
