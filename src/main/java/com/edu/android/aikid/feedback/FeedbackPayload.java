package com.edu.android.aikid.feedback;

/**
 * A feedback to send: the app key, what the user wrote, the contact (may be empty) and the path of
 * the picture's file (empty for none).
 */
public class FeedbackPayload {
    /**
     * Plain fields, null until set; set contact and imagePath to empty when unused.
     */
    public String appKey;
    public String content;
    public String contact;
    public String imagePath;
}
