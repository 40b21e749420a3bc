package com.edu.android.aikid.feedback;

import com.google.gson.annotations.SerializedName;

/**
 * One feedback of the list, as the server sends it: its id (the list is in ascending ids), what
 * the user wrote, the url of its picture ("" for none), the service's reply ("" for none yet) and
 * when it was sent (seconds).
 */
public class FeedbackItem {
    @SerializedName("id")
    public long id;

    @SerializedName("content")
    public String content;

    @SerializedName("image_url")
    public String imageUrl;

    @SerializedName("reply")
    public String reply;

    /**
     * Seconds, not milliseconds.
     */
    @SerializedName("time")
    public long time;
}
