package com.ss.ttvideoengine.model;

import com.google.gson.Gson;
import com.ss.ttvideoengine.Resolution;

import org.json.JSONObject;

import java.util.List;

/** The fetched play info of a video (see VideoRef) and the look-ups the engine makes in it. */
public class VideoModel {
    public VideoRef videoRef;

    public VideoModel(JSONObject playInfo) {
        // Gson parses the JSON text; fields the text lacks stay null, false or 0.
        this.videoRef = new Gson().fromJson(playInfo.toString(), VideoRef.class);
    }

    /** The stream of that resolution, or null when the video has none. */
    public VideoInfo getVideoInfo(Resolution resolution) {
        // Returns the first matching stream. A null resolution matches the first stream whose
        // definition is unknown.
        List<VideoInfo> streams = streams();
        if (streams != null) {
            for (VideoInfo info : streams) {
                if (info.getResolution() == resolution) {
                    return info;
                }
            }
        }
        return null;
    }

    /** The URLs of the stream of that resolution, main one first; null when there is no such stream. */
    public String[] allVideoURLs(Resolution resolution) {
        VideoInfo info = getVideoInfo(resolution);
        if (info == null || info.mURLs == null) {
            return null;
        }
        // This is a new array, so changing it leaves the model's list as it was.
        return info.mURLs.toArray(new String[info.mURLs.size()]);
    }

    public String getCodec() {
        return this.videoRef.mCodec;
    }

    public String getVType() {
        return this.videoRef.mVType;
    }

    public String getSpadea() {
        return this.videoRef.mSpadea;
    }

    public boolean isDashSource() {
        // Reads the vtype of the whole video, not that of a stream.
        return "mpd".equals(this.videoRef.mVType);
    }

    /** How much the player should buffer ahead for that resolution's stream, 0 for its default. */
    public int getPreloadInterval(Resolution resolution) {
        VideoInfo info = getVideoInfo(resolution);
        return info == null ? 0 : info.mPreloadInterval;
    }

    private List<VideoInfo> streams() {
        // An empty dynamic list counts as absent, and video_list is used.
        if (this.videoRef.mDynamicVideoList != null && this.videoRef.mDynamicVideoList.size() > 0) {
            return this.videoRef.mDynamicVideoList;
        }
        return this.videoRef.mVideoList;
    }
}
