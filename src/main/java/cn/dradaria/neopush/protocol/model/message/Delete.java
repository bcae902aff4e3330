/*
 * Builds the delete request for one message: a type 32 header, then a request id byte, a count
 * byte and each message id. The private constructor sets the fields, derives mLength and only then
 * creates the header, which needs that length.
 */
package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.protocol.ByteBufferOutputStream;
import cn.dradaria.neopush.protocol.NeoPushException;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.MessageHeader;

public class Delete extends ClientMessage {
    private long[] messageId;
    private int mLength;
    private int messageNum;
    private int requestId;

    public Delete(int requestId,long messageId) {
        this(requestId,new long[]{messageId},1);
    }

    private Delete(int requestId,long[] messageId, int messageNum) {
        this.requestId = requestId;
        this.messageId = messageId;
        NeoLog.i("Delete messageId="+messageId);
        NeoLog.i("Delete requestId="+requestId);
        this.messageNum = messageNum;
        getByteLength();
        mHeader = new MessageHeader(32, mLength);
    }


    @Override
    public void writeBuffer(ByteBufferOutputStream stream) throws NeoPushException {
        stream.clear();
        stream.write(mHeader.getHeadBytes());
        // Both single-byte fields are masked to 0–255, so a requestId of 300 is sent as 44.
        stream.write(requestId & 0xff);
        stream.write(messageNum & 0xff);
        for (int i = 0; i < messageId.length; i++) {
            stream.write(messageId[i]);
        }
        stream.flip();
    }

    /**
     * One id, as the public constructor always supplies, gives 8 + 6 = 14 bytes.
     */
    @Override
    protected void getByteLength() {
        //消息长度 = 消息头(4字节) + requestId(1字节) + 数目(1字节) + 消息ID长度(8字节) * 数目
        mLength = messageId.length * 8 + 6;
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
