package com.ss.ttvideoengine.model;

import com.google.gson.annotations.SerializedName;
import com.ss.ttvideoengine.Resolution;

import java.util.List;

/**
 * One stream of a video in the play info: its definition ("720p", see Resolution), its URLs
 * (the first is the main one, the others back it up), the file's size and hash, and the stream
 * type ("mp4", or "mpd" for DASH). An encrypted stream carries its key token (spadea).
 */
public class VideoInfo {
    @SerializedName("definition")
    public String mDefinition;
    @SerializedName("urls")
    public List<String> mURLs;
    @SerializedName("size")
    public long mSize;
    @SerializedName("file_hash")
    public String mFileHash;
    @SerializedName("bitrate")
    public int mBitrate;
    /**
     * This is the stream's own type; VideoModel.isDashSource reads the vtype of the whole video in
     * VideoRef instead.
     */
    @SerializedName("vtype")
    public String mVType;
    @SerializedName("encrypt")
    public boolean mEncrypt;
    @SerializedName("spadea")
    public String mSpadea;
    /**
     * 0 leaves the player at its default; see VideoModel.getPreloadInterval.
     */
    @SerializedName("preload_interval")
    public int mPreloadInterval;

    /** The resolution named by the definition, or null for a definition the engine does not know. */
    public Resolution getResolution() {
        // The match is exact, case included: "720P", or a null definition, gives null.
        for (Resolution resolution : Resolution.values()) {
            if (resolution.toString().equals(this.mDefinition)) {
                return resolution;
            }
        }
        return null;
    }
}
