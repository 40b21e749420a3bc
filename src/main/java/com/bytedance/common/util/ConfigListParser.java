/*
 * Parses lists of strings and regex patterns out of a JSONObject, and uses such lists to decide
 * whether a URL matches configured rules. For a missing or empty key, the parse methods return
 * null, or an empty list in the case of parseCommaList. matchesUrlRules treats null or empty lists
 * as having no rules.
 */
package com.bytedance.common.util;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import com.bytedance.frameworks.core.json.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigListParser {

    public ConfigListParser() {
    }

    public static boolean matchesUrlRules(String url, List<String> keywords, List<Pattern> pathPatterns) {
        if (TextUtils.isEmpty(url)) {
            return false;
        } else {
            if (!ListUtils.isEmpty(keywords)) {
                Iterator keywordIterator = keywords.iterator();

                while(keywordIterator.hasNext()) {
                    String keyword = (String)keywordIterator.next();
                    if (url.contains(keyword)) {
                        return true;
                    }
                }
            }

            try {
                // A malformed URL makes the URI constructor throw, and the catch below turns that
                // into false. An opaque URI has a null path, and matching against it throws, which
                // is swallowed the same way.
                String path = (new URI(url)).getPath();
                if (ListUtils.isEmpty(pathPatterns)) {
                    return false;
                }

                Iterator patternIterator = pathPatterns.iterator();

                while(patternIterator.hasNext()) {
                    Pattern pattern = (Pattern)patternIterator.next();
                    if (pattern.matcher(path).matches()) {
                        return true;
                    }
                }
            } catch (Throwable ignored) {
            }

            return false;
        }
    }

    @Nullable
    public static List<String> parseStringList(JSONObject object, String key) {
        try {
            JSONArray array;
            // A missing or empty array gives null, not an empty list. Empty strings inside the
            // array are skipped, and any exception also yields null.
            if (!JsonUtils.isEmptyArray(array = object.optJSONArray(key))) {
                int length = array.length();
                ArrayList list = new ArrayList(length);

                for(int i = 0; i < length; ++i) {
                    String item;
                    if (!TextUtils.isEmpty(item = array.getString(i))) {
                        list.add(item);
                    }
                }

                return list;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Splits on every comma without trimming, so "a, b" yields "a" and " b". A missing key gives
     * an empty list. Arrays.asList returns a fixed-size list, so callers cannot add to it.
     */
    public static List<String> parseCommaList(JSONObject object, String key) {
        String value = object.optString(key, "");
        return TextUtils.isEmpty(value) ? Collections.emptyList() : Arrays.asList(value.split(","));
    }

    @Nullable
    public static List<Pattern> parsePatternList(JSONObject object, String key) {
        try {
            JSONArray array;
            // A single invalid regex makes Pattern.compile throw, and the catch then drops the
            // whole list and returns null.
            if ((array = object.optJSONArray(key)) != null && array.length() > 0) {
                int length = array.length();
                ArrayList list = new ArrayList(length);

                for(int i = 0; i < length; ++i) {
                    String item;
                    if (!TextUtils.isEmpty(item = array.getString(i))) {
                        list.add(Pattern.compile(item));
                    }
                }

                return list;
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
    }
}
