package cn.dradaria.neopush.protocol.model;

import java.nio.charset.StandardCharsets;

/**
 * A string on the wire: its UTF-8 length in two bytes (big-endian), then its UTF-8 bytes; null is
 * sent as the empty string.
 */
public class VariableData {
    private byte[] mPayload;
    private String mData;

    public VariableData(String data) {
        mData = data;
        byte[] bytes = data == null ? new byte[0] : data.getBytes(StandardCharsets.UTF_8);
        mPayload = new byte[bytes.length + 2];
        mPayload[0] = (byte) (bytes.length >> 8);
        mPayload[1] = (byte) bytes.length;
        System.arraycopy(bytes, 0, mPayload, 2, bytes.length);
    }

    /** Reads a string from its length-prefixed bytes. */
    public VariableData(byte[] payload) {
        mPayload = payload;
        int length = (payload[0] & 0xff) << 8 | payload[1] & 0xff;
        mData = new String(payload, 2, Math.min(length, payload.length - 2), StandardCharsets.UTF_8);
    }

    public byte[] getPayload() {
        return mPayload;
    }

    public String getData() {
        return mData;
    }
}
