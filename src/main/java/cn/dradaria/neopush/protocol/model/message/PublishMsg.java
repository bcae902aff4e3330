/*
 * Groups the messages of the publish exchange. Publish and PubRel are server messages decoded from
 * a received buffer by parser(), which reads absolute offsets starting after the 4-byte header.
 * PubAck, PubRec and PubComp are client replies whose constructors fix the header type and length,
 * and whose writeBuffer clears the stream, writes the header and fields, and flips it. The client
 * replies leave getByteLength empty because their lengths are set directly in the constructors.
 */
package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.protocol.ByteBufferOutputStream;
import cn.dradaria.neopush.protocol.NeoPushException;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.Flag;
import cn.dradaria.neopush.protocol.model.MessageHeader;
import cn.dradaria.neopush.protocol.model.ServerMessage;
import cn.dradaria.neopush.protocol.model.VariableData;
import cn.dradaria.neopush.protocol.utils.ByteUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;

public class PublishMsg {
    /**
     * Acknowledges messageNum messages; the header length is messageNum * 8 + 6, so 3 ids give 30.
     */
    public static class PubAck extends ClientMessage {
        private int returnCode;
        private int messageNum;
        private long[] messageIds;
        /**
         * Kept for getPackagesnames only; writeBuffer does not send it.
         */
        private String[] packagesnames;

        public PubAck(int returnCode,
                      int messageNum, long[] messageIds,String[] packagesnames) {
            this.returnCode = returnCode;
            this.messageNum = messageNum;
            this.messageIds = messageIds;
            this.packagesnames = packagesnames;
            mHeader = new MessageHeader(8,messageNum * 8 + 6);

        }

        public long[] getMessageids() {
            return messageIds;
        }

        public int getReturncode() {
            return returnCode;
        }

        public int getMessageNum() {
            return messageNum;
        }
        public String[] getPackagesnames() {
            return  packagesnames;
        }
        @Override
        public void writeBuffer(ByteBufferOutputStream stream) throws NeoPushException {
            stream.clear();
            stream.write(mHeader.getHeadBytes());
            stream.write(returnCode);
            stream.write(messageNum);
            // Writes the first messageNum ids, so messageIds must hold at least messageNum entries
            // or indexing throws ArrayIndexOutOfBoundsException.
            for (int i = 0 ; i < messageNum ; i++){
                stream.write(messageIds[i]);
            }
            stream.flip();
        }

        @Override
        protected void getByteLength() {

        }
    }

    public static class PubComp extends ClientMessage {
        private int returnCode;
        private long messageId;

        public PubComp(int returnCode, long messageId) {
            this.returnCode = returnCode;
            this.messageId = messageId;
            // 13 is a 4-byte header, one return-code byte and an 8-byte message id.
            mHeader = new MessageHeader(11, 13);

        }

        public int getReturnCode() {
            return returnCode;
        }

        public long getMessageId() {
            return messageId;
        }

        @Override
        public void writeBuffer(ByteBufferOutputStream stream) throws NeoPushException {
            stream.clear();
            stream.write(mHeader.getHeadBytes());
            stream.write(returnCode);
            stream.write(messageId);
            stream.flip();

        }

        @Override
        protected void getByteLength() {

        }
    }

    public static class PubRel extends ServerMessage {
        private int returnCode;        //返回值
        private long messageId;        //消息ID


        public PubRel(ByteBuffer buffer) {
            super(buffer);
        }

        @Override
        public void parser() {
            // Reads by absolute index, so the ByteBuffer position does not matter: byte 4 is the
            // return code and bytes 5 to 12 the id, in the buffer's byte order.
            returnCode = mPayload.get(4);
            messageId = mPayload.getLong(5);
        }

        public int getReturnCode() {
            return returnCode;
        }

        public long getMessageId() {
            return messageId;
        }
    }

    public static class PubRec extends ClientMessage {
        private int returnCode;
        private long messageId;
        private String packageName;

        public PubRec(int returnCode, long messageId, String packageName) {
            this.returnCode = returnCode;
            this.messageId = messageId;
            this.packageName = packageName;
            // Same 13-byte layout as PubComp; packageName is kept for the getter and not written.
            mHeader = new MessageHeader(9, 13);
        }

        public int getReturnCode() {
            return returnCode;
        }

        public long getMessageId() {
            return messageId;
        }

        public String getPackageName() {
            return packageName;
        }

        @Override
        public void writeBuffer(ByteBufferOutputStream stream) throws NeoPushException {
            stream.clear();
            stream.write(mHeader.getHeadBytes());
            stream.write(returnCode);
            stream.write(messageId);
            stream.flip();
        }

        @Override
        protected void getByteLength() {

        }
    }

    /**
     * Holds one or more pushed messages; the NOTIFY_TYPE_ values are distinct bits, so several can
     * be combined, e.g. LIGHT | SOUND = 0x03.
     */
    public static class Publish extends ServerMessage {
        public static final int PASS_THROUGH_MESSAGE = 1;
        public static final int DEFAULT_NOTIFICATION_MESSAGE = 2;
        public static final int NOTIFICATION_WEB_MESSAGE = 3;
        public static final int NOTIFICATION_DOWNLOAD_MESSAGE = 4;
        public static final int NOTIFICATION_LAUNCH_APP = 5;
        public static final int NOTIFICATION_LAUNCH_ACTIVITY = 6;
        public static final int NOTIFICATION_BREATH_ICON = 7;
        public static final int NOTIFY_TYPE_LIGHT = 0x01;
        public static final int NOTIFY_TYPE_SOUND = 0x02;
        public static final int NOTIFY_TYPE_VIBRATE = 0x04;
        public static final int NOTIFY_TYPE_BRIGHT_SCREEN = 0x08;
        public static final int NOTIFY_TYPE_FLOAT = 0x10;
        private int messageNum;
        private ArrayList<MessageContent> msgs;

        @Override
        public String toString() {
            return "Publish{" +
                    "messageNum=" + messageNum;
        }

        public Publish(ByteBuffer buffer) {
            super(buffer);
        }

        @Override
        public void parser() {
            // Offset 4 skips the header; index then advances past each field in wire order, so
            // each field's position depends on all lengths before it.
            int index = 4;
            // Read as unsigned, so the count ranges from 0 to 255, and 0 yields an empty list.
            messageNum = mPayload.get(index) & 0xff;
            index += 1;
            msgs = new ArrayList<MessageContent>(messageNum);
            // If a count or length runs past the buffer's limit, an absolute get throws
            // IndexOutOfBoundsException and msgs keeps only the messages finished so far.
            for (int i = 0; i < messageNum; i++) {
                MessageContent msg = new MessageContent();
                msg.flag = new Flag(mPayload.get(index));
                index += 1;
                msg.messageId = mPayload.getLong(index);
                index += 8;
                // Two-byte big-endian length: bytes 0x01 0x05 give 256 + 5 = 261. The slice passed
                // to VariableData runs from this prefix to the last byte of the string, and index
                // then moves past both.
                int pkglen = (mPayload.get(index) << 8 & 0xff00) + (mPayload.get(index + 1) & 0xff);
                msg.packageName = new VariableData(ByteUtils.trimBytes(mPayload, index, index + 2 + pkglen - 1)).getData();
                index += (2 + pkglen);
                msg.type = mPayload.get(index) & 0xff;
                index += 1;
                int titleLength = (mPayload.get(index) << 8 & 0xff00) + (mPayload.get(index + 1) & 0xff);
                msg.title = new VariableData(ByteUtils.trimBytes(mPayload, index, index + 2 + titleLength - 1)).getData();
                index += (2 + titleLength);
                int desLength = (mPayload.get(index) << 8 & 0xff00) + (mPayload.get(index + 1) & 0xff);
                msg.description = new VariableData(ByteUtils.trimBytes(mPayload, index, index + 2 + desLength - 1)).getData();
                index += (2 + desLength);
                int contentLength = (mPayload.get(index) << 8 & 0xff00) + (mPayload.get(index + 1) & 0xff);
                msg.content = new VariableData(ByteUtils.trimBytes(mPayload, index, index + 2 + contentLength - 1)).getData();
                index += (2 + contentLength);
                // notifyId, notifyType and trigger are read as signed bytes, so 0xFF becomes -1,
                // unlike type above, which is masked.
                msg.notifyId = mPayload.get(index);
                index += 1;
                msg.notifyType = mPayload.get(index);
                index += 1;
                msg.trigger = mPayload.get(index);
                index += 1;
                // Three 8-byte longs follow, each read in the buffer's byte order.
                msg.showtime = mPayload.getLong(index);
                index += 8;
                msg.overDatetime = mPayload.getLong(index);
                index += 8;
                msg.randomTime = mPayload.getLong(index);
                index += 8;
                int extLength = (mPayload.get(index) << 8 & 0xff00) + (mPayload.get(index + 1) & 0xff);
                msg.extra = new VariableData(ByteUtils.trimBytes(mPayload, index, index + 2 + extLength - 1)).getData();
                index += (2 + extLength);

                msgs.add(msg);
            }

        }

        /**
         * Returns the list built by parser(); it is null until parser() has run.
         */
        public ArrayList<MessageContent> getMsgs() {
            return msgs;
        }

        public int getMessageNum() {
            return messageNum;
        }


    }
}
