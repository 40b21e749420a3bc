package com.ss.ttpreloader.model;

/** Stand-in for the preloader's settings: the folder its cache files go to. */
public class TTAVPreloaderConfig {
    public String mCachePath;
}
