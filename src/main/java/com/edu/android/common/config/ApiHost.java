package com.edu.android.common.config;

/**
 * The app's server. Its base url is a setting: the system property "aikid.api_host"
 * (scheme://host[:port]), read when this class loads; without it, the production host.
 */
public class ApiHost {
    private static final String DEFAULT_HOST = "https://api.example";

    /**
     * Read once, when the class loads; setting the property later changes nothing.
     */
    private static final String host = System.getProperty("aikid.api_host", DEFAULT_HOST);

    /** The settings endpoint that AppSettingsLoader fetches. */
    public static String configUrl = host + "/ey/settings/v1/get_settings";

    /** Base of the app's web pages and API calls. */
    public static String getHost() {
        return host;
    }

    /** Base url of the API that the Retrofit services resolve their paths against. */
    public static String getBaseUrl() {
        // Retrofit needs a base url that ends in "/" to resolve relative paths.
        return host + "/";
    }

    /**
     * The stats server: the system property "aikid.stats_host" (scheme://host[:port]); without it,
     * the production one.
     */
    public static final String STATS_HOST = System.getProperty("aikid.stats_host", "https://stats.example");

    /** The stream log's endpoint, on the stats server. */
    public static String streamStatsUrl = STATS_HOST + "/push/stats/?type=tt_push_stream";
}
