package com.edu.android.aikid.teach.entity;

/**
 * One entry of the live stream log, posted as JSON: the stream log's own JSON text, the class (room)
 * and stream url it belongs to, and the user.
 */
public class LiveStreamLogBean {

    /**
     * The field names are the posted JSON keys, so renaming a field may rename its key.
     */
    private String data;

    private String room_id;

    private String tt_url;

    private String uid;

    public void setData(String data) {
        this.data = data;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public void setTt_url(String tt_url) {
        this.tt_url = tt_url;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
