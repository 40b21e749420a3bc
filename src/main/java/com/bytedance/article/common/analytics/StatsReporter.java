/*
 * Wraps one JSON event in an envelope with a device and app header and posts it gzip-compressed to
 * a collect endpoint. The header is built once per instance on the first report from the package
 * manager, build constants, secure settings, the telephony service, an assets properties file and
 * the caller's aid, device_id and channel map. Later reports reuse it and only refresh launch_did.
 * Every header field is also copied into the URL query after a fixed sdk_version=1. Most
 * collection steps catch their own exceptions, so a field that fails is left out of the header.
 */
package com.bytedance.article.common.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bytedance.monitor.core.NetworkUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsReporter {
    private volatile boolean initialized;
    private JSONObject header;
    private static Context context;
    /**
     * The host comes from the aikid.stats_host system property, read once at class load, with a
     * built-in default; "/collect/" is appended.
     */
    private static String collectUrl = System.getProperty("aikid.stats_host", "http://stats.example") + "/collect/";
    private volatile Properties properties;

    StatsReporter(Context context) {
        // The context field is static, so the context from the most recently constructed instance
        // is the one every instance uses.
        this.context = context;
    }


    /**
     * Builds the header only once, so the externalParams of later reports never change it. The
     * flag is set after filling, so a fill that throws is attempted again on the next report.
     */
    private void initHeader(Map<String, String> externalParams) {
        if (initialized) return;
        header = new JSONObject();
        fillHeader(header, externalParams);
        initialized = true;
    }

    /**
     * The channel key is always put, even with a null value; org.json's put with null removes the
     * key, so a null channel drops a channel read from the properties file.
     */
    public void reportWithAppInfo(JSONObject json, CrashRecognizer.CrashInfoProvider info) {
        Map<String, String> externalParams = new HashMap<>();
        externalParams.put("aid", String.valueOf(info.getAid()));
        externalParams.put("device_id", info.getDeviceId());
        externalParams.put("channel", info.getChannel());
        report(json, externalParams);
    }

    /**
     * Null or empty events are dropped. The body has the shape {"data":[json],"header":{...}}. Any
     * failure while building or posting is printed and the event is lost; nothing here retries.
     */
    public void report(final JSONObject json, final Map<String, String> externalParams) {
        if (json == null || json.length() <= 0) return;
        String url;
        try {
            initHeader(externalParams);
            JSONObject data = new JSONObject();
            JSONArray dataArray = new JSONArray();
            dataArray.put(json);
            data.put("data", dataArray);
            // The only header field updated on every report. It goes into both the body and the
            // query string.
            header.put("launch_did", DeviceIdentity.getDeviceId(context));
            data.put("header", header);
            Map<String, Object> paramsMap = new HashMap<>();
            copyJsonToMap(header, paramsMap);
            url = buildUrl(collectUrl, paramsMap);
            NetworkUtils.post(2097152, url, data.toString().getBytes(), NetworkUtils.CompressionType.GZIP, "application/json; charset=utf-8", true);
            return;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return;
    }

    /**
     * Order matters: putVersionInfo fills only keys that are absent, and putChannel runs after
     * putPropertiesInfo so the caller's channel replaces the one from properties.
     */
    private void fillHeader(JSONObject header, Map<String, String> externalParams) {
        //app name
        try {
            String packageName = context.getPackageName();
            ApplicationInfo info;
            info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;

            header.put("package", context.getPackageName());
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            if (packageInfo.applicationInfo != null) {
                int labelRes = packageInfo.applicationInfo.labelRes;
                // labelRes is 0 when the label is a plain string rather than a resource, and then
                // display_name is omitted.
                if (labelRes > 0) {
                    header.put("display_name", context.getString(labelRes));
                }
            }
        } catch (Exception e) {
        }

        //aid
        try {
            // A missing or non-numeric aid makes parseInt throw, which also skips sdk_version, os
            // and all device fields below because they share this try.
            int aid = Integer.parseInt(externalParams.get("aid"));
            header.put("aid", aid);
            int sdkVersionInt = 1;
            header.put("sdk_version", sdkVersionInt);
            header.put("os", "Android");
            header.put("os_version", Build.VERSION.RELEASE);
            header.put("os_api", Build.VERSION.SDK_INT);
            header.put("device_model", Build.MODEL);
            header.put("device_brand", Build.BRAND);
            header.put("device_manufacturer", Build.MANUFACTURER);
        } catch (Exception e) {
        }
        putDisplayInfo(header);
        putLocaleInfo(header);
        putDeviceIds();
        putVersionInfo(header);
        putPropertiesInfo(header);
        putDeviceId(externalParams);
        putChannel(externalParams);
    }

    private void putDisplayInfo(JSONObject header) {
        try {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int densityDpi = displayMetrics.densityDpi;
            String displayDensity = "mdpi";
            // Only low, high and xhigh get their own names; every other density, including xxhigh
            // and above, is reported as mdpi.
            switch (densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    displayDensity = "ldpi";
                    break;

                case DisplayMetrics.DENSITY_HIGH:
                    displayDensity = "hdpi";
                    break;

                case DisplayMetrics.DENSITY_XHIGH:
                    displayDensity = "xhdpi";
                    break;
            }
            header.put("display_density", displayDensity);
            // Height comes first, so a portrait 1080-wide, 1920-tall screen gives "1920x1080".
            header.put("resolution", displayMetrics.heightPixels + "x" + displayMetrics.widthPixels);
        } catch (Exception e) {
        }
    }

    private void putLocaleInfo(JSONObject header) {
        try {
            Configuration configuration = context.getResources().getConfiguration();
            String language = configuration.locale.getLanguage();
            if (!TextUtils.isEmpty(language)) {
                header.put("language", language);
            }

            // The raw offset ignores daylight saving, and the integer division truncates toward
            // zero. For example, +5:30 (19,800,000 ms) gives 5 and -3:30 gives -3. The result is
            // then clamped to [-12, 12], so +13 and +14 zones report 12.
            int timeOffset = TimeZone.getDefault().getRawOffset() / (1000 * 60 * 60);

            if (timeOffset < -12) {
                timeOffset = -12;
            }
            if (timeOffset > 12) {
                timeOffset = 12;
            }
            header.put("timezone", timeOffset);
        } catch (Exception e) {
        }
    }

    private void putChannel(Map<String, String> externalParams) {
        if (externalParams.containsKey("channel")) {
            try {
                header.put("channel", externalParams.get("channel"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void putDeviceId(Map<String, String> externalParams) {
        try {
            // A caller-supplied device_id is used whenever the key exists. Otherwise the value
            // stored in the applog_stats preferences is used, but only when it is non-empty.
            if (externalParams.containsKey("device_id")) {
                header.put("device_id", externalParams.get("device_id"));
            } else {
                String sharedDeviceId = context.getSharedPreferences("applog_stats", Context.MODE_PRIVATE).getString("device_id", null);
                if (!TextUtils.isEmpty(sharedDeviceId)) {
                    header.put("device_id", sharedDeviceId);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each lookup has its own catch, so a SecurityException from the telephony call, which needs a
     * permission, does not lose the Android ID.
     */
    private void putDeviceIds() {
        try {
            String openudid = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(openudid)) {
                header.put("openudid", openudid);
            }
        } catch (Throwable e) {
            //donothing
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String udid = tm.getDeviceId();
            if (!TextUtils.isEmpty(udid)) {
                header.put("udid", udid);
            }
        } catch (Throwable e) {
            //donothing
        }
    }

    private void putPropertiesInfo(JSONObject header) {
        try {
            if (properties == null) {
                properties = new Properties();
            }
            // The ss.properties asset is loaded into the same Properties object on each call. A
            // missing asset throws, and both channel and release_build are skipped.
            properties.load(context.getApplicationContext().getAssets().open("ss.properties"));
            Object channelObj = null;
            if (properties.containsKey("meta_umeng_channel")) {
                channelObj = properties.get("meta_umeng_channel");
            }
            if (channelObj != null) {
                header.put("channel", channelObj);
            }
            channelObj = null;
            if (properties.containsKey("release_build")) {
                channelObj = properties.get("release_build");
            }
            if (channelObj != null) {
                header.put("release_build", channelObj);
            }
        } catch (Throwable e) {
        }
    }

    private void putVersionInfo(JSONObject header) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The has-check keeps any value already present. A missing metadata key makes
            // getMetaInt fail when unboxing null, and getMetaString yields null, which org.json
            // treats as removal; either way the field ends up absent.
            if (!header.has("app_version")) {
                header.put("app_version", getMetaString(context.getApplicationContext(), "SS_VERSION_NAME"));
            }
        } catch (Exception ex) {
        }

        try {
            if (!header.has("version_code")) {
                header.put("version_code", getMetaInt(context.getApplicationContext(), "SS_VERSION_CODE"));
            }
        } catch (Exception ex) {
        }

        try {
            if (!header.has("update_version_code")) {
                header.put("update_version_code", getMetaInt(context.getApplicationContext(), "UPDATE_VERSION_CODE"));
            }
        } catch (Exception ex) {
        }

        // Comes from the package itself, so it is reported even when the metadata keys above are
        // missing.
        if (packageInfo != null) {
            try {
                header.put("manifest_version_code", packageInfo.versionCode);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getMetaString(Context context, String key) {
        return (String) getMetaValue(context, key);
    }

    public int getMetaInt(Context context, String key) {
        return (Integer) getMetaValue(context, key);
    }

    /**
     * Returns null for a null context, an app with no metadata bundle (the get on null throws and
     * is caught), or any lookup failure.
     */
    private Object getMetaValue(Context context, String key) {
        if (context == null) {
            return null;
        }
        try {
            String packageName = context.getPackageName();
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            return bundle.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Build Url with SdkVersion
     *
     * @param baseUrl url to append the query to
     * @param encodeParams params to be url-encoded and appended
     * @return encoded url
     */
    public String buildUrl(String baseUrl, Map<String, Object> encodeParams) {
        String resultUrl = baseUrl;
        // A base made only of digits is returned untouched.
        if (TextUtils.isDigitsOnly(baseUrl)) {
            return baseUrl;
        }

        String UTF8 = "UTF-8";
        // With no params, the base comes back without even sdk_version.
        if (encodeParams == null || encodeParams.isEmpty()) {
            return baseUrl;
        }
        if (baseUrl.indexOf("?") < 0) {
            resultUrl += "?";
        }
        // For example, a base of ".../collect/" gets "?" and then "sdk_version=1", while a base
        // already holding "?a=b" gets "&sdk_version=1".
        if (resultUrl.endsWith("?")) {
            resultUrl += encode("sdk_version", UTF8) + "=" + encode(String.valueOf(1), UTF8);
        } else {
            resultUrl += "&" + encode("sdk_version", UTF8) + "=" + encode(String.valueOf(1), UTF8);
        }

        if (encodeParams != null && encodeParams.size() > 0) {
            // Each non-null value is appended as an encoded key=value pair in the map's iteration
            // order, which for a HashMap is unspecified. For example, {aid=13} gives
            // "?sdk_version=1&aid=13".
            for (Map.Entry<String, Object> param : encodeParams.entrySet()) {
                if (encodeParams.get(param.getKey()) != null) {

                    if (resultUrl.endsWith("?")) {
                        resultUrl += encode(param.getKey().toString(), UTF8) + "=" + encode(encodeParams.get(param.getKey()).toString(), UTF8);
                    } else {
                        resultUrl += "&" + encode(param.getKey().toString(), UTF8) + "=" + encode(encodeParams.get(param.getKey()).toString(), UTF8);
                    }
                }
            }
        }
        return resultUrl;
    }

    /**
     * A null encoding defaults to UTF-8, and an unsupported name is rethrown unchecked.
     */
    private static String encode(String s, String enc) {
        try {
            if (enc == null) {
                enc = "UTF-8";
            }
            s = URLEncoder.encode(s, enc);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
        return s;
    }

    /**
     * Copies every top-level entry of json into maps.
     */
    private void copyJsonToMap(JSONObject json, Map<String, Object> maps) {
        // The copy is shallow: nested objects are stored as they are, and buildUrl later turns
        // them into strings with toString.
        if (json == null || json.length() == 0 || maps == null) return;
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            maps.put(key, json.opt(key));
        }
    }
}
