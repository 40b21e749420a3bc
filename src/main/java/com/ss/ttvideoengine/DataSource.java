package com.ss.ttvideoengine;

import java.util.Map;

/**
 * Gives the engine the URL of the play-info API for the video it is about to fetch, with the
 * engine's query parameters (player_version, codec_type, ...) added.
 */
public interface DataSource {
    /**
     * The returned URL must carry the queries; apiVersion names the version of the play-info API
     * to call.
     */
    String apiForFetcher(Map<String, String> queries, int apiVersion);
}
