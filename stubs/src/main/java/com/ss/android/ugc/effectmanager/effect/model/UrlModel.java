package com.ss.android.ugc.effectmanager.effect.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Stand-in for the effect platform SDK's file address: a resource's mirror urls, tried in turn.
 */
public class UrlModel {
    @SerializedName("url_list")
    private List<String> urlList;

    public List<String> getUrlList() {
        return urlList;
    }
}
