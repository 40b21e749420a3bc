package com.ss.ttvideoengine.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The play info of one video as the play-info API gives it (the "data" of its answer): the video
 * id, its duration in seconds, its streams (video_list; dynamic_video_list for DASH, which wins
 * when it has streams), and for the whole video the codec, the stream type and the key token.
 * validate other than "0" asks the player to check the video id in the stream's metadata.
 */
public class VideoRef {
    @SerializedName("video_id")
    public String mVideoId;
    /**
     * A double, so a duration can have a fraction of a second.
     */
    @SerializedName("duration")
    public double mVideoDuration;
    @SerializedName("validate")
    public String mValidate;
    @SerializedName("video_list")
    public List<VideoInfo> mVideoList;
    /**
     * Takes over from video_list only when it is non-empty; see VideoModel.streams.
     */
    @SerializedName("dynamic_video_list")
    public List<VideoInfo> mDynamicVideoList;
    @SerializedName("codec")
    public String mCodec;
    @SerializedName("vtype")
    public String mVType;
    @SerializedName("spadea")
    public String mSpadea;
}
