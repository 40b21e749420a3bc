package com.ss.android.ugc.effectmanager.effect.model;

import com.google.gson.annotations.SerializedName;

/**
 * Stand-in for the effect platform SDK's effect: its id and zip urls (from the platform), and
 * where its zip and unzipped folder are (set on this device). Two effects are equal by id.
 */
public class Effect {
    @SerializedName("effect_id")
    private String id;

    @SerializedName("file_url")
    private UrlModel fileUrl;

    private transient String zipPath;
    private transient String unzipPath;

    public String getId() {
        return id;
    }

    public UrlModel getFileUrl() {
        return fileUrl;
    }

    public String getZipPath() {
        return zipPath;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    public String getUnzipPath() {
        return unzipPath;
    }

    public void setUnzipPath(String unzipPath) {
        this.unzipPath = unzipPath;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Effect && id != null && id.equals(((Effect) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
