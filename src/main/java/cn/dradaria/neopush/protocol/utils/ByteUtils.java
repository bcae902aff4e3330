package cn.dradaria.neopush.protocol.utils;

import java.nio.ByteBuffer;

public class ByteUtils {
    /** The bytes of buffer from index from to index to, both included. */
    public static byte[] trimBytes(ByteBuffer buffer, int from, int to) {
        byte[] bytes = new byte[to - from + 1];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = buffer.get(from + i);
        }
        return bytes;
    }
}
