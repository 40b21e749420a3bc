package com.bytedance.common.wschannel.converter;

import com.bytedance.common.wschannel.model.WsChannelMsg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stand-in for the channel SDK's frame converter. A frame on the long connection is, big-endian:
 * seq id (8 bytes), log id (8), service (4), method (4), payload length (4), payload. A frame
 * that does not read whole decodes to {@link WsChannelMsg#EMPTY}.
 */
public class MsgConverterFactory {
    public interface Converter {
        byte[] encode(WsChannelMsg msg);

        WsChannelMsg decode(byte[] frame);
    }

    private static final Converter CONVERTER = new Converter() {
        @Override
        public byte[] encode(WsChannelMsg msg) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (DataOutputStream out = new DataOutputStream(bytes)) {
                out.writeLong(msg.getSeqId());
                out.writeLong(msg.getLogId());
                out.writeInt(msg.getService());
                out.writeInt(msg.getMethod());
                out.writeInt(msg.getPayload().length);
                out.write(msg.getPayload());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return bytes.toByteArray();
        }

        @Override
        public WsChannelMsg decode(byte[] frame) {
            try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(frame))) {
                long seqId = in.readLong();
                long logId = in.readLong();
                int service = in.readInt();
                int method = in.readInt();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                return new WsChannelMsg(seqId, logId, service, method, payload);
            } catch (IOException | RuntimeException e) {
                return WsChannelMsg.EMPTY;
            }
        }
    };

    public static Converter getConverter() {
        return CONVERTER;
    }
}
