/*
 * Builds the client frames that subscribe to topics (type 14), unsubscribe from them (type 16) and
 * fetch the subscription list (type 12), and parses the matching acknowledgements. Each client
 * message computes its length in getByteLength, which also stores it in the header, so the
 * constructor calls it only after creating mHeader. writeBuffer clears the writer, writes the
 * header and fields in layout order, and flips it. The ack parsers read a return code at offset 4,
 * a request id at offset 5 where the ack has one, and then one or two length-prefixed strings,
 * each found after the previous string's 2-byte prefix and data.
 */
package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.protocol.ByteBufferOutputStream;
import cn.dradaria.neopush.protocol.NeoPushException;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.MessageHeader;
import cn.dradaria.neopush.protocol.model.ServerMessage;
import cn.dradaria.neopush.protocol.model.VariableData;
import cn.dradaria.neopush.protocol.utils.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/*
 * 订阅相关：添加订阅主题； 取消订阅主题
 * */
public class SubScribeMsg {

    /*
     * 订阅消息：具体格式定义如下
     *              +-----------+-----------+--------------+------------+----------+
     *              |Header     |request id |Package Name  |reg Id      |  topic   |
     *              +-----------+-----------+--------------+------------+----------+
     *
     * */
    public static class SubScribe extends ClientMessage {
        /**
         * 11 = 4 header bytes + 1 request id + three 2-byte string prefixes. getByteLength
         * replaces this with the full size.
         */
        private int length = 11;
        private String regId;
        private String topics;
        private int requestId;
        private String packageName;

        /**
         * Only UnsupportedEncodingException is caught. A null packageName, regId or topics raises
         * a NullPointerException in getByteLength, and that leaves the constructor.
         */
        public SubScribe(int requestId, String packageName, String regId, String topics) {
            this.regId = regId;
            this.topics = topics;
            this.requestId = requestId;
            this.packageName = packageName;
            mHeader = new MessageHeader(14);

            //下面的调用顺序不可变
            try {
                getByteLength();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void writeBuffer(ByteBufferOutputStream writer) throws NeoPushException, UnsupportedEncodingException {
            writer.clear();
            writer.write(mHeader.getHeadBytes());
            // getByteLength counts one byte for the request id.
            writer.write(requestId);
            writer.write(new VariableData(packageName).getPayload());
            writer.write(new VariableData(regId).getPayload());
            writer.write(new VariableData(topics).getPayload());
            writer.flip();
        }


        @Override
        protected void getByteLength() throws UnsupportedEncodingException {
            // Request Id + 2 + 2 + 2;
            length = 11 + topics.getBytes("UTF-8").length + regId.getBytes("UTF-8").length + packageName.getBytes("UTF-8").length;
            // Example: packageName "a.b" (3 bytes), a 16-byte regId and topics "news" (4 bytes)
            // give 11 + 4 + 16 + 3 = 34.
            mHeader.setMsgLength(length);
        }

        @Override
        public String toString() {
            return "SubScribe{" +
                    "regId='" + regId + '\'' +
                    ", topics='" + topics + '\'' +
                    ", requestId=" + requestId +
                    ", packageName='" + packageName + '\'' +
                    ", length=" + length +
                    '}';
        }
    }



    /*取消订阅消息的返回值:
    *4 byte              |1byte       |1byte      |2byte      |           |2byte      |       |
    * --------------------------------------------------------------------------------------------
    *messageType         |return code | request id|包名长度    | 包名       |主题总长度   | 主题列表|
    * */

    public static class UnSubAck extends ServerMessage {

        private int returnCode;
        /*
         * 请求编号
         * */
        private int requestId;

        /*
         *包名
         * */
        private String packageName;
        /*
         *过滤后的主题列表
         * */
        private String topics;

        public UnSubAck(ByteBuffer buffer) {
            super(buffer);
        }

        @Override
        public void parser() {
            // Offset 4 holds the return code and offset 5 the request id, as in the table above.
            returnCode = mPayload.get(4);
            requestId =  mPayload.get(4 + 1) & 0xFF;
            // 解析，packageName为服务器端发送的第一个字符串
            int temp = 4 + 2;
            // 2 是两个字节的data length
            int length1 = ((mPayload.get(temp) << 8) & 0xFF00) | ((mPayload.get(temp + 1) & 0xFF));
            // The package prefix starts at 6 because the request id takes byte 5. The range covers
            // the 2-byte prefix plus length1 data bytes.
            packageName = new VariableData(ByteUtils.trimBytes(mPayload, temp, temp + length1 + 2 - 1)).getData();

            // Topics begin right after the package string, at 6 + 2 + length1. For a 3-byte
            // package name that is 11.
            int tempIndex = temp + length1 + 2;
            int length = ((mPayload.get(tempIndex) << 8) & 0xFF00) | ((mPayload.get(tempIndex + 1) & 0xFF));
            // The topics string has its own 16-bit prefix, decoded with the same masking as the
            // package name.
            topics = new VariableData(ByteUtils.trimBytes(mPayload, tempIndex, tempIndex + length + 2 - 1)).getData();
        }

        public int getReturnCode() {
            return returnCode;
        }

        public String getTopics() {
            return topics;
        }

        public int getRequestId() {
            return requestId;
        }

        public String getPackageName() {
            return packageName;
        }
    }


    /*
     *UnSubscribe 取消订阅 消息: 消息结构如下
     *              +-----------+-----------+--------------+------------+----------+
     *              |Header     |request id |package name  |regId       |topic list|
     *              +-----------+-----------+--------------+------------+----------+
     * */
    public static class UnSubscribe extends ClientMessage {
        private int length = 11;
        private String regId;
        private String topics;
        private int requestId;
        private String packageName;

        /**
         * Type 16, with the same field layout as SubScribe. A null string raises a
         * NullPointerException out of the constructor, as there.
         */
        public UnSubscribe(int requestId, String packageName, String regId, String topics) {
            this.regId = regId;
            this.topics = topics;
            this.requestId = requestId;
            this.packageName = packageName;
            mHeader = new MessageHeader(16);

            //下面的调用顺序不可变
            try {
                getByteLength();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void writeBuffer(ByteBufferOutputStream writer) throws NeoPushException, UnsupportedEncodingException {
            writer.clear();
            writer.write(mHeader.getHeadBytes());
            writer.write(requestId);
            writer.write(new VariableData(packageName).getPayload());
            writer.write(new VariableData(regId).getPayload());
            writer.write(new VariableData(topics).getPayload());
            writer.flip();
        }



        @Override
        protected void getByteLength() throws UnsupportedEncodingException {
            // Request Id + 2 + 2 + 2;
            length = 11 + topics.getBytes("UTF-8").length  + regId.getBytes("UTF-8").length + packageName.getBytes("UTF-8").length;
            // Same arithmetic as SubScribe: 11 plus the byte counts of topics, regId and
            // packageName.
            mHeader.setMsgLength(length);
        }

    }

    /**
     *GetSubAck 消息: 消息格式如下
     *              +-----------+--------------+----------------+
     *              | Tp + 返回值 |package name  |topic  list     |
     *              +-----------+--------------+----------------+
     *列表获取的消息返回格式
     * */
    public static class GetSubAck extends ServerMessage {

        private int returnCode;
        /*
         * packageName为服务器端发送的第一个字符串
         * */
        private String packageName;
        private String topics;


        public GetSubAck(ByteBuffer buffer) {
            super(buffer);
        }

        @Override
        public void parser() {
            // This ack has no request id, so the package prefix starts at 5 rather than 6.
            returnCode = mPayload.get(4);

            // 包名解析，
            int tempIndex = 4 + 1;
            int length1 = ((mPayload.get(tempIndex) & 0xFF) << 8) + (mPayload.get(tempIndex + 1) & 0xFF);
            packageName = new VariableData(ByteUtils.trimBytes(mPayload, 4 + 1, 4 + 1 + length1 + 2 - 1)).getData();

            // topics
            int tempIndex1 = tempIndex + 2 + length1 ;
            // The topics prefix sits at 5 + 2 + length1. For a 3-byte package name that is 10.
            int length2 = ((mPayload.get(tempIndex1) & 0xFF) << 8) + (mPayload.get(tempIndex1 + 1) & 0xFF);
            topics = new VariableData(ByteUtils.trimBytes(mPayload, tempIndex1, tempIndex1 + length2 + 2 - 1)).getData();
        }

        public int getReturnCode() {
            return returnCode;
        }

        public String getTopics() {
            return topics;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    /*
     *GetSubscribe消息获取消息: 消息格式如下
     *              +-----------+--------------+----------------+
     *              |Header     |package name  |regId           |
     *              +-----------+--------------+----------------+
     * */
    public static class GetSubScribe extends ClientMessage {

        private String regId;
        /**
         * 8 = 4 header bytes + two 2-byte string prefixes; getByteLength adds the string data.
         */
        private int length = 8;
        private String packageName;

        public GetSubScribe(String packageName, String regId) {
            this.packageName = packageName;
            this.regId = regId;
            mHeader = new MessageHeader(12);

            //下面的调用顺序不可变
            try {
                getByteLength();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void writeBuffer(ByteBufferOutputStream writer) throws NeoPushException, UnsupportedEncodingException {
            writer.clear();
            writer.write(mHeader.getHeadBytes());
            writer.write(new VariableData(packageName).getPayload());
            writer.write(new VariableData(regId).getPayload());
            writer.flip();
        }



        @Override
        protected void getByteLength() throws UnsupportedEncodingException {
            // Example: packageName "a.b" (3 bytes) and a 16-byte regId give 8 + 16 + 3 = 27.
            length = 8 + regId.getBytes("UTF-8").length + packageName.getBytes("UTF-8").length;
            mHeader.setMsgLength(length);
        }

        public String getRegId() {
            return regId;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    /*
     *  SubAck消息；手机端订阅主题的消息返回：
    *       4byte               | 1byte       |1byte      |       |
    * --------------------------+-------------+-----------+-------+
    * messageType               | returnCode  | Requestid |pack   |
    *
    * */
    public static class SubAck extends ServerMessage {

        private int returnCode;
        /*
         *序列号的返回
         * */
        private int requestId;

        /*
        * 包名
        * */
        private String packageName;

        public SubAck(ByteBuffer buffer) {
            super(buffer);
        }

        @Override
        public void parser() {
            // Return code at offset 4, then the request id at offset 5, masked to 0..255.
            returnCode = mPayload.get(4);
            requestId =  mPayload.get(4 + 1) & 0xFF;

            // 解析，packageName为服务器端发送的第一个字符串
            int temp = 4 + 2;
            // 2 是两个字节的data length
            int length1 = ((mPayload.get(temp) << 8) & 0xFF00) + (mPayload.get(temp + 1) & 0xFF);
            // The package prefix starts at 6, after the request id. For length1 = 3 the range ends
            // at 6 + 3 + 2 - 1 = 10.
            packageName = new VariableData(ByteUtils.trimBytes(mPayload, temp, temp + length1 + 2 - 1)).getData();
        }

        public int getReturnCode() {
            return returnCode;
        }

        public int getRequestId() {
            return requestId;
        }

        public String getPackageName() {
            return packageName;
        }
    }
}
