package cn.dradaria.neopush.protocol.model;

/**
 * The 4 bytes that start every frame: the message type in the first byte, then the length of the
 * whole frame, header included, in the other three (big-endian).
 */
public class MessageHeader {
    public static final int LENGTH = 4;

    private int mType;
    private int mLength;

    public MessageHeader(int type) {
        this(type, LENGTH);
    }

    public MessageHeader(int type, int length) {
        mType = type;
        mLength = length;
    }

    public void setMsgLength(int length) {
        mLength = length;
    }

    public byte[] getHeadBytes() {
        return new byte[]{(byte) mType, (byte) (mLength >> 16), (byte) (mLength >> 8), (byte) mLength};
    }

    /** The type of the frame whose header is head. */
    public static int typeOf(byte[] head) {
        return head[0] & 0xff;
    }

    /** The whole length of the frame whose header is head. */
    public static int lengthOf(byte[] head) {
        return (head[1] & 0xff) << 16 | (head[2] & 0xff) << 8 | head[3] & 0xff;
    }
}
