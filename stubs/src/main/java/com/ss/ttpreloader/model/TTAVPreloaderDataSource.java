package com.ss.ttpreloader.model;

/** Stand-in for the preloader's data source: the play-info URL of a video id. */
public interface TTAVPreloaderDataSource {
    String apiForFetcher(String vid);
}
