package com.ss.ttvideoengine.preloader;

/**
 * A video that the preloader has fetched ahead: its video id, the URL of the chosen stream and
 * when it was got (seconds; 0: never expires), the resolution code (Resolution.getIndex()), the
 * cache file it was saved to with its key, and the resolutions the video has as a bit mask
 * (0x2 << resolution code).
 */
public class TTAVPreloaderItem {
    public String mVideoID;
    public String mUrl;
    public long mUrlTime;
    public int mResolution;
    public String mFileKey;
    public String mFilePath;
    /**
     * A video with 360p and 720p gives (0x2 << 0) | (0x2 << 2) = 0x2 | 0x8 = 0xA.
     */
    public int mSupportResMask;
}
