/*
 * Serves the video engine's network requests by turning each URL into a GET call on an ICommonApi
 * and reporting the outcome to a CompletionListener. Both startTask overloads split the URL with
 * j.a, rebuild the path and query string, and get an ICommonApi for the base URL from d.a. The
 * callback passes the parsed JSON body on success, or builds an Error from a status code and
 * message. Only the header-taking overload forwards request headers.
 */
package com.edu.android.common.network;

import android.util.Pair;

import com.bytedance.article.common.network.ICommonApi;
import com.bytedance.common.utility.h;
import com.bytedance.frameworks.a.b.c.g.j;
import com.bytedance.retrofit2.b_2;
import com.bytedance.retrofit2.e;
import com.bytedance.retrofit2.u;
import com.bytedance.ttnet.e.d;
import com.ss.ttvideoengine.net.TTVNetClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TtvVideoNetClient extends TTVNetClient {

    private static final String TAG = "i";

    @Override
    public void startTask(String urlString, Map<String, String> headers, final CompletionListener listener) {
        h.e(TAG, "urlString=" + urlString);

        try {
            // queryMap starts empty and is passed to j.a, and the loop below reads whatever
            // entries it holds afterwards. pair.first is used as the base URL and pair.second as
            // the start of the path.
            Map<String, String> queryMap = new HashMap<>();
            Pair<String, String> pair = j.a(urlString, queryMap);

            String baseUrl = pair.first;
            StringBuilder path = new StringBuilder(pair.second);
            // For example, path "/a" with entries x=1 and y=2 becomes "/a?x=1&y=2&", and the
            // trailing '&' is dropped below. HashMap iteration order decides the parameter order,
            // and values are appended unchanged.
            if (queryMap.keySet().size() > 0) {
                path.append("?");
            }
            for (String key : queryMap.keySet()) {
                h.e(TAG, "startTask queryMap=" + key + "," + queryMap.get(key));
                path.append(key).append("=").append(queryMap.get(key)).append("&");
            }
            // This is guarded by the same size check, so an empty map adds no '?' and leaves the
            // last character of the path in place.
            if (queryMap.keySet().size() > 0) {
                path.deleteCharAt(path.length() - 1);
            }

            h.e(TAG, "startTask..." + baseUrl + "," + path);

            ICommonApi commonApi = d.a(baseUrl, ICommonApi.class);
            List<com.bytedance.retrofit2.a.b_2> headerList = new ArrayList<>();
            // When headers is null, an empty list is sent instead of null.
            if (headers != null) {
                for (String key : headers.keySet()) {
                    String value = headers.get(key);
                    headerList.add(new com.bytedance.retrofit2.a.b_2(key, value));
                }
            }
            commonApi.get(-1, path.toString(), headerList, true).a(new e<String>() {
                @Override
                public void a(b_2<String> call, u<String> response) {
                        /*
                          Check to see if the HTTP response was successful:
                         */
                    JSONObject jsonObject = null;
                    Exception exception = null;
                    int statusCode = -1;
                    // When response.d() is true, the body from response.e() must parse as JSON.
                    // Otherwise the parse exception is reported with code -9994.
                    if (response.d()) {
                        try {
                            jsonObject = new JSONObject(response.e());
                        } catch (Exception e) {
                            exception = e;
                            exception.printStackTrace();
                            // This reuses the code given to transport failures, so a listener
                            // cannot tell the two cases apart by code alone.
                            statusCode = -9994;
                        }
                    } else {
                        exception = new Exception("http fail");
                        // When response.d() is false, the code comes from response.b() and the
                        // message is the fixed "http fail" exception.
                        statusCode = response.b();
                    }

                    if (exception == null) {
                        listener.onCompletion(jsonObject, null);
                    } else {
                        listener.onCompletion(null, new com.ss.ttvideoengine.utils.Error("", statusCode, exception.toString()));
                    }
                }

                @Override
                public void a(b_2<String> call, Throwable throwable) {
                    // This covers the case where the call produced no response. The throwable's
                    // text becomes the message, with the same -9994 code.
                    listener.onCompletion(null, new com.ss.ttvideoengine.utils.Error("", -9994, throwable.toString()));
                }
            });

        } catch (Exception e) {
            // An exception thrown while building or issuing the request is only printed here. No
            // completion is reported to the listener for it.
            e.printStackTrace();
            h.e(TAG, "startTask error " + e.toString());
        }
    }

    @Override
    public void cancel() {

    }

    @Override
    public void startTask(String urlString, final CompletionListener listener) {
        // This overload repeats the path and query rebuilding of the header-taking overload, so
        // any change to that logic has to be made in both places.
        h.e(TAG, "startTask 2 args urlString=" + urlString);

        try {
            Map<String, String> queryMap = new HashMap<>();
            Pair<String, String> pair = j.a(urlString, queryMap);

            String baseUrl = pair.first;
            StringBuilder path = new StringBuilder(pair.second);
            if (queryMap.keySet().size() > 0) {
                path.append("?");
            }
            for (String key : queryMap.keySet()) {
                h.e(TAG, "startTask queryMap=" + key + "," + queryMap.get(key));
                path.append(key).append("=").append(queryMap.get(key)).append("&");
            }
            if (queryMap.keySet().size() > 0) {
                path.deleteCharAt(path.length() - 1);
            }

            h.e(TAG, "startTask..." + baseUrl + "," + path);

            ICommonApi commonApi = d.a(baseUrl, ICommonApi.class);

            // Unlike the other overload, this one passes null instead of a header list.
            commonApi.get(-1, path.toString(), null, true).a(new e<String>() {
                @Override
                public void a(b_2<String> call, u<String> response) {
                        /*
                          Check to see if the HTTP response was successful:
                         */
                    JSONObject jsonObject = null;
                    Exception exception = null;
                    int statusCode = -1;
                    if (response.d()) {
                        try {
                            jsonObject = new JSONObject(response.e());
                        } catch (Exception e) {
                            exception = e;
                            exception.printStackTrace();
                            statusCode = -9994;
                        }
                    } else {
                        exception = new Exception("http fail");
                        statusCode = response.b();
                    }

                    if (exception == null) {
                        listener.onCompletion(jsonObject, null);
                    } else {
                        listener.onCompletion(null, new com.ss.ttvideoengine.utils.Error("", statusCode, exception.toString()));
                    }
                }

                @Override
                public void a(b_2<String> call, Throwable throwable) {
                    listener.onCompletion(null, new com.ss.ttvideoengine.utils.Error("", -9994, throwable.toString()));
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            h.e(TAG, "startTask error " + e.toString());
        }
    }
}
