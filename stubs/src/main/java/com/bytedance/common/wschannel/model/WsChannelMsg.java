/*
 * A message crosses a Parcel field by field: writeToParcel writes seqId, logId, service, method,
 * payload and then the reply component, and CREATOR reads them back in that same order, so the two
 * must change together. Only seqId and the reply component can change after construction, and
 * toString decodes the payload as UTF-8.
 */
package com.bytedance.common.wschannel.model;

import android.content.ComponentName;
import android.os.Parcel;
import android.os.Parcelable;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the channel SDK's message: one frame of the long connection, by sequence id, log
 * id, (service, method) and payload; replayToComponentName is the app's service that hears the
 * outcome of a send (or, on a received frame, the channel service that an answer goes back to).
 */
public class WsChannelMsg implements Parcelable {
    public static final WsChannelMsg EMPTY = new WsChannelMsg(0, 0, 0, 0, new byte[0]);

    private long seqId;
    private final long logId;
    private final int service;
    private final int method;
    private final byte[] payload;
    private ComponentName replayToComponentName;

    public WsChannelMsg(long seqId, long logId, int service, int method, byte[] payload) {
        this.seqId = seqId;
        this.logId = logId;
        this.service = service;
        this.method = method;
        this.payload = payload;
    }

    public long getSeqId() {
        return seqId;
    }

    public void setSeqId(long seqId) {
        this.seqId = seqId;
    }

    public long getLogId() {
        return logId;
    }

    public int getService() {
        return service;
    }

    public int getMethod() {
        return method;
    }

    public byte[] getPayload() {
        return payload;
    }

    public ComponentName getReplayToComponentName() {
        return replayToComponentName;
    }

    public void setReplayToComponentName(ComponentName componentName) {
        replayToComponentName = componentName;
    }

    @Override
    public String toString() {
        return "WsChannelMsg{seqId=" + seqId + ", logId=" + logId + ", service=" + service + ", method=" + method
                + ", payload=" + new String(payload, StandardCharsets.UTF_8) + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(seqId);
        dest.writeLong(logId);
        dest.writeInt(service);
        dest.writeInt(method);
        dest.writeByteArray(payload);
        dest.writeParcelable(replayToComponentName, flags);
    }

    public static final Creator<WsChannelMsg> CREATOR = new Creator<WsChannelMsg>() {
        @Override
        public WsChannelMsg createFromParcel(Parcel source) {
            WsChannelMsg msg = new WsChannelMsg(source.readLong(), source.readLong(), source.readInt(), source.readInt(),
                    source.createByteArray());
            msg.replayToComponentName = source.readParcelable(ComponentName.class.getClassLoader());
            return msg;
        }

        @Override
        public WsChannelMsg[] newArray(int size) {
            return new WsChannelMsg[size];
        }
    };
}
