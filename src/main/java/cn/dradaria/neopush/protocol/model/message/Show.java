/*
 * Builds the type-28 client frame reporting that pushed messages were shown; it carries a request
 * id, a message count and an 8-byte id for each message, and the length is computed before the
 * header is created because MessageHeader here takes the length in its constructor.
 */
package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.protocol.ByteBufferOutputStream;
import cn.dradaria.neopush.protocol.NeoPushException;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.MessageHeader;

/**
 * 展示成功
 * ----------+-------------+-------------+---------------------+
 *           |   1byte     |   1byte     |   8bytes * num      |
 *  Header   |  request id | message num |   message id        |
 * ----------+-------------+-------------+---------------------+
 * */


public class Show extends ClientMessage {
    private int mLength;
    private long[] messageId;
    private int requestId;
    private int messageNum;

    /**
     * The only public entry point, so every Show carries exactly one message id and a messageNum
     * of 1.
     */
    public Show(int requestId, long messageId) {
        this(requestId, new long[]{messageId}, 1);
    }

    private Show(int requestId, long[] messageId, int messageNum) {
        this.requestId = requestId;
        this.messageId = messageId;
        NeoLog.i("show messageId="+messageId[0]);
        NeoLog.i("show requestId="+requestId);
        this.messageNum = messageNum;

        // 此处的顺序不能乱
        getByteLength();
        mHeader = new MessageHeader(28, mLength);
    }

    @Override
    public void writeBuffer(ByteBufferOutputStream writer) throws NeoPushException {
        // Clear out existing buffer content.
        writer.clear();

        // Write header.
        writer.write(mHeader.getHeadBytes());
        // Both values are reduced to one byte's range to fit the 1-byte request id and count
        // fields of the layout.
        writer.write(requestId & 0xFF);
        writer.write(messageNum & 0xFF);
        // Iterates over the array length rather than messageNum. The two agree because the public
        // constructor passes one id and a count of 1.
        for (int i = 0; i < messageId.length; i++) {
            writer.write(messageId[i]);
        }

        // Flip the buffer.
        writer.flip();
    }


    @Override
    protected void getByteLength() {
        // 4 header bytes + 1 request id + 1 count + 8 per id. With one id the length is 6 + 8 =
        // 14.
        mLength =  6 + messageId.length * 8;
    }

    public long[] getMessageId() {
        return messageId;
    }

    public int getMessageNum() {
        return messageNum;
    }

    public int getRequestId() {
        return requestId;
    }
}
