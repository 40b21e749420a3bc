package com.ss.ttvideoengine;

/**
 * A play URL that was got earlier for a video id. Like the URL of a preloader item, it expires
 * 2400 seconds after it was got; the engine then plays the video id instead.
 */
public class TTVideoEnginePlayItem {
    private static final long EXPIRE_SECONDS = 2400;

    public String vid;
    public String playURL;
    public Resolution resolution;
    /**
     * The time is in seconds and taken when the item is made, so the 2400 seconds count from
     * construction.
     */
    private final long urlTime = System.currentTimeMillis() / 1000L;

    public TTVideoEnginePlayItem(String vid, String playURL, Resolution resolution) {
        this.vid = vid;
        this.playURL = playURL;
        this.resolution = resolution;
    }

    public boolean isExpired() {
        // The check is strictly greater: an item made at t=1000 is still fresh at 3400 and expired
        // at 3401.
        return System.currentTimeMillis() / 1000L - this.urlTime > EXPIRE_SECONDS;
    }
}
