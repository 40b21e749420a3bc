package com.edu.android.aikid.feedback;

import java.util.ArrayList;
import java.util.List;

/**
 * A load of the feedback list of an app key, run by FeedbackSubmitTask, which fills in items and
 * extra and hands the request back. The mode says where the list comes from:
 * 5 the list cached on this device;
 * 4 the cached list with what the server has after its last id;
 * 1 the whole list from the server again (it replaces the cache);
 * 3 only the server's feedback after minId.
 * maxId, when above 0, keeps the ids below it; count, when above 0, is the most items asked for.
 */
public class FeedbackListRequest {
    /**
     * The inputs are final, so one request is one load; make a new one to load again.
     */
    public final String appKey;
    public final long maxId;
    public final long minId;
    public final int count;
    /**
     * Handed back unchanged, so the caller can tell which of its loads came back.
     */
    public final int requestSeq;
    public final int mode;

    /**
     * Starts empty, not null, so a load that finds nothing still gives an empty list.
     */
    public List<FeedbackItem> items = new ArrayList<>();
    /** The server's note that goes with the list: shown under a feedback that has no reply yet. */
    public String extra;

    public FeedbackListRequest(String appKey, long maxId, long minId, int count, int requestSeq, int mode) {
        this.appKey = appKey;
        this.maxId = maxId;
        this.minId = minId;
        this.count = count;
        this.requestSeq = requestSeq;
        this.mode = mode;
    }
}
