/*
 * Builds lists of bridge function names and host names. Each call returns a new mutable ArrayList,
 * so a caller can change its copy without affecting later calls.
 */
package com.edu.android.common.jsbridge;

import android.net.Uri;

import com.edu.android.common.config.ApiHost;

import java.util.ArrayList;
import java.util.List;

public class JsWhitelists {
    // Names of the bridge functions in this list.
    public static List<String> getFuncList() {
        List<String> funcList = new ArrayList<>();
        funcList.add("config");
        funcList.add("appInfo");
        funcList.add("login");
        funcList.add("close");
        funcList.add("gallery");
        funcList.add("toggleGalleryBars");
        funcList.add("slideShow");
        funcList.add("relatedShow");
        funcList.add("slideDownload");
        funcList.add("requestChangeOrientation");
        funcList.add("app.finishHomework");
        return funcList;
    }

    public static List<String> getTrustedHosts() {
        List<String> trustedHosts = new ArrayList<>();
        trustedHosts.add("console.vendor.example");
        trustedHosts.add("api.vendor.example");
        trustedHosts.add("static.vendor.example");
        // the app's own server, by the same setting as ApiHost
        trustedHosts.add(Uri.parse(ApiHost.getHost()).getHost());
        return trustedHosts;
    }

}
