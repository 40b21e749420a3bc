/*
 * Every setter writes into one JSONObject through put, so a key holds the last value set, while
 * count and accuBuffingTime read the old value and add to it. The playing flag ties the two ends
 * of a playback together: beginToPlay raises it, and finish acts only while it is raised and
 * lowers it at once, so of several end calls for one playback only the first reaches
 * VideoEventManager. The event object is never cleared, so keys from an earlier playback stay in
 * later logs unless they are overwritten.
 */
package com.ss.ttvideoengine.log;

import com.ss.ttm.player.PlaybackParams;
import com.ss.ttvideoengine.model.VideoModel;
import com.ss.ttvideoengine.utils.Error;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * One engine's event log. The engine tells it what happens (source, resolution, fetch, DNS,
 * prepare, first frame, stalls, retries, errors, watched time); it collects that as one JSON
 * object. When a playback that began (beginToPlay) ends, by completion, error, status exception,
 * stop or cancel, it adds the engine's version, byte and player info and hands a copy to
 * VideoEventManager. Counts (stalls, seeks, retries, loops) add up over the engine's life.
 */
public class VideoEventLogger {
    /**
     * Read only inside finish, once per finished playback; a null map from versionInfo or
     * bytesInfo leaves its key out of the log.
     */
    public interface EventLoggerSource {
        Map versionInfo();

        Map bytesInfo();

        String playerInfo();
    }

    private final EventLoggerSource source;
    private final JSONObject event = new JSONObject();
    /**
     * Raised by beginToPlay and lowered by the first finish; while it is down, every end call
     * returns without logging.
     */
    private boolean playing;

    public VideoEventLogger(EventLoggerSource source) {
        this.source = source;
    }

    public void configResolution(String resolution, String lastResolution) {
        put("resolution", resolution);
        put("last_resolution", lastResolution);
    }

    /**
     * Overwrites both resolution keys and adds one to the switch counter, e.g. two switches give
     * switch_resolution_count 2.
     */
    public void switchResolution(String resolution, String lastResolution) {
        configResolution(resolution, lastResolution);
        count("switch_resolution_count");
    }

    public void setLocal(boolean local) {
        put("local", local ? 1 : 0);
    }

    public void setVid(String vid) {
        put("vid", vid);
    }

    public void setPlayType(int playType) {
        put("play_type", playType);
    }

    public void setFeed(VideoModel model) {
        put("feed", 1);
    }

    public void setPlayItem(Map item) {
        put("play_item", new JSONObject(item));
    }

    public void setPlayAPIVersion(int version, String auth) {
        put("api_version", version);
    }

    public void setPlaybackParams(PlaybackParams params) {
        put("playback_params", String.valueOf(params));
    }

    public void setTag(String tag) {
        put("tag", tag);
    }

    /**
     * Marks a playback as begun so that its end gets logged; a null vid keeps whatever setVid
     * stored, and each new playback overwrites begin_time.
     */
    public void beginToPlay(String vid) {
        this.playing = true;
        if (vid != null) {
            put("vid", vid);
        }
        put("begin_time", System.currentTimeMillis());
    }

    public void setPreloadInfo(Map info) {
        put("preload_info", new JSONObject(info));
    }

    public void usePreload(int used) {
        put("use_preload", used);
    }

    public void fetchInfoComplete(Map info, Error error) {
        put("fetch_end_time", System.currentTimeMillis());
        // A success stores the info map under fetch_info, a failure the error text under
        // fetch_error; each call writes only one of them, so a failure followed by a successful
        // retry leaves both keys.
        put(error == null ? "fetch_info" : "fetch_error", error == null ? new JSONObject(info) : error.toString());
    }

    public void needRetryToFetch(Error error) {
        count("fetch_retry_count");
        // last_error is shared with movieShouldRetry, so it holds the text of whichever retry came
        // last.
        put("last_error", error.toString());
    }

    public void setInitialURL(String url) {
        put("initial_url", url);
    }

    public void setInitialIP(String ip) {
        put("initial_ip", ip);
    }

    public void setVUArray(List urls) {
        put("vu", new JSONArray(urls));
    }

    public void mainURLHTTPDNSFailed(Error error) {
        put("main_url_httpdns_error", error.toString());
    }

    public void mainURLLocalDNSFailed(Error error) {
        put("main_url_localdns_error", error.toString());
    }

    public void firstDNSFailed(Error error) {
        put("first_dns_error", error.toString());
    }

    public void logPluginException(String exception) {
        put("plugin_exception", exception);
    }

    public void useCacheFile(int used) {
        put("use_cache_file", used);
    }

    public void decoderType(int type) {
        put("decoder_type", type);
    }

    public void useHardwareDecode(int used) {
        put("hardware_decode", used);
    }

    public void externalCacheInfo(int enabled, String dir, String path, String key) {
        // The four values are joined with single spaces into one string; a null dir, path or key
        // shows as null in it.
        put("external_cache", enabled + " " + dir + " " + path + " " + key);
    }

    public void prepareStart() {
        put("prepare_start_time", System.currentTimeMillis());
    }

    public void prepareEnd() {
        put("prepare_end_time", System.currentTimeMillis());
    }

    public void showedOneFrame() {
        // Only the first frame is timed: the key is never removed, so later calls, in this
        // playback or a later one, keep the first time.
        if (!this.event.has("first_frame_time")) {
            put("first_frame_time", System.currentTimeMillis());
        }
    }

    public void setDNSParseTime(long time) {
        put("dns_time", time);
    }

    public void setTranConnectTime(long time) {
        put("tran_connect_time", time);
    }

    public void setTranFirstPacketTime(long time) {
        put("tran_first_packet_time", time);
    }

    public void setReceiveFirstVideoFrameTime(long time) {
        put("receive_first_video_frame_time", time);
    }

    public void setReceiveFirstAudioFrameTime(long time) {
        put("receive_first_audio_frame_time", time);
    }

    public void setDecodeFirstVideoFrameTime(long time) {
        put("decode_first_video_frame_time", time);
    }

    public void setDecodeFirstAudioFrameTime(long time) {
        put("decode_first_audio_frame_time", time);
    }

    public void setPlayerHostAddr(String addr) {
        put("player_host_addr", addr);
    }

    public void seekTo(int msec, boolean manual) {
        count("seek_count");
    }

    public void accuBuffingTime(long ms) {
        // optLong gives 0 for an absent key, so the time sums across calls, e.g. 300 then 200
        // gives 500.
        put("buffering_time", this.event.optLong("buffering_time") + ms);
    }

    public void movieStalled(int bufferType) {
        count("stall_count");
    }

    public void addWatchedDuration(int ms) {
        // Unlike buffering time this is overwritten, not summed: 1000 then 2500 leaves 2500.
        put("watch_duration", ms);
    }

    public void loopAgain() {
        count("loop_count");
    }

    /**
     * Both error counts are stored as the caller passes them, not counted here.
     */
    public void tryErrCount(int count) {
        put("try_error_count", count);
    }

    public void accuErrCount(int count) {
        put("accumulated_error_count", count);
    }

    public void movieShouldRetry(Error error, int strategy) {
        count("retry_count");
        put("last_error", error.toString());
        put("last_retry_strategy", strategy);
    }

    public void mainURLCDNFailed(Error error, String url) {
        put("main_url_cdn_error", error.toString());
    }

    public void playerDidFailed(Error error, String url) {
        put("player_error", error.toString());
    }

    public void validateVideoMetaInfoFail(Error error) {
        put("validate_error", error.toString());
    }

    public void logMessage(String message) {
        put("message", message);
    }

    public void movieFinish() {
        finish("complete");
    }

    public void movieFinish(int status) {
        put("video_status", status);
        finish("status_exception");
    }

    public void movieFinish(Error error) {
        put("error", error.toString());
        finish("error");
    }

    public void stop() {
        finish("stop");
    }

    public void userCancelled() {
        finish("cancel");
    }

    /**
     * The flag is lowered before anything else, so a stop after completion adds nothing; the
     * reason, end time and the source's version, byte and player info are put before the copy so
     * that the handed-on log carries them.
     */
    private void finish(String reason) {
        if (!this.playing) {
            return;
        }
        this.playing = false;
        put("finish_reason", reason);
        put("end_time", System.currentTimeMillis());
        Map version = this.source.versionInfo();
        Map bytes = this.source.bytesInfo();
        put("version_info", version == null ? null : new JSONObject(version));
        put("bytes_info", bytes == null ? null : new JSONObject(bytes));
        put("player_info", this.source.playerInfo());
        try {
            // Serializing and parsing again gives the listener a separate object that later puts
            // on this logger do not change; with no listener set, VideoEventManager drops it.
            VideoEventManager.instance.addEvent(new JSONObject(this.event.toString()));
        } catch (JSONException e) {
            // the event is built from JSON values only
        }
    }

    private void count(String key) {
        // optInt gives 0 for an absent key, so the first call writes 1.
        put(key, this.event.optInt(key) + 1);
    }

    private void put(String key, Object value) {
        try {
            // In org.json a null value removes the key instead of storing it, which is how a null
            // version or bytes map drops out of the log.
            this.event.put(key, value);
        } catch (JSONException e) {
            // only non-finite numbers are refused; none is logged
        }
    }
}
