/*
 * Builds the client frames that register an app (type 20) and unregister it (type 22), and parses
 * the server's acknowledgement for each. Each client message stores its fields, computes its total
 * byte length in getByteLength, and then puts that length into its MessageHeader. Later,
 * writeBuffer clears the writer it is given, writes the header and each string as a VariableData
 * payload in layout order, and flips the writer. Each ack parser reads a return code at offset 4,
 * just after the 4-byte message type, and then a length-prefixed package name.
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
 * 注册/注销 消息类：
 * 注册消息：应用的注册
 * 注销消息：应用的注销
 * */
public class RegisterMsg {

    /*
     * RegisterMsg 注册消息
     *              +---------------+-------------+-------------+-------------+-------------+
     *              |  Header       |Package Name |regId        |alias        |topics       |
     *              +---------------+-------------+-------------+-------------+-------------+
     * */
    public static class Register extends ClientMessage {

        /**
         * Starting value only; getByteLength overwrites it before the header is given the message
         * length.
         */
        private int length = 12;
        /*
         * 应用的包名，必须填写
         * */
        private String packageName;
        /*
         * 应用的别名,可选
         * */
        private String alias;
        /*
         * 应用注册时候的regid
         * */
        private String regId;
        /*
         * 应用订阅的主题列表
         * */
        private String topics;
        /*
         * 应用管理平台的appId，可选
         * */
        private String appId;
        /*
         * 应用管理平台的appKey，可选
         * */
        private String appKey;

        /**
         * Message type 20. The fields are assigned before getByteLength and setMsgLength comes
         * after it, so the header carries the length computed from these fields. A null
         * packageName makes getByteLength throw, and the constructor then throws
         * IllegalArgumentException.
         */
        public Register(String packageName, String alias, String topics, String regId, String appId, String appKey) {
            this.packageName = packageName;
            this.alias = alias;
            this.regId = regId;
            this.topics = topics;
            this.appId = appId;
            this.appKey = appKey;
            mHeader = new MessageHeader(20);

            // 此处的顺序不能乱
            try {
                getByteLength();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NeoPushException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
            // Runs only after getByteLength has replaced the starting value. If UTF-8 is reported
            // unsupported, the stack trace is printed and the header gets the unchanged 12,
            // because getByteLength assigns length in a single final step.
            mHeader.setMsgLength(length);
        }

        /**
         * Strings go out as packageName, regId, alias, topics, which is not the constructor's
         * parameter order. appId and appKey are held only for their getters and are neither
         * written nor counted in the length.
         */
        @Override
        public void writeBuffer(ByteBufferOutputStream writer) throws NeoPushException, UnsupportedEncodingException {
            // Clearing first means the writer holds only this frame, whatever it carried before.
            writer.clear();
            writer.write(mHeader.getHeadBytes());
            writer.write(new VariableData(packageName).getPayload());
            writer.write(new VariableData(regId).getPayload());
            writer.write(new VariableData(alias).getPayload());
            writer.write(new VariableData(topics).getPayload());
            // Flipping turns the writer from filling to reading, so the caller can send exactly
            // the bytes written.
            writer.flip();
        }

        @Override
        protected void getByteLength() throws NeoPushException, UnsupportedEncodingException {
            // 应用的包名，必须填写
            if (packageName == null) {
                throw new NeoPushException("package name can not be null");
            }

            // The 12 is 4 header bytes plus a 2-byte length prefix for each of the four strings. A
            // null alias, regId or topics adds no data bytes. Example: packageName "a.b", a
            // 16-byte regId, and null alias and topics give 12 + 3 + 0 + 16 + 0 = 31.
            int length2 = 12 + packageName.getBytes("UTF-8").length + (alias == null ? 0 : alias.getBytes("UTF-8").length);
            length = length2
                    + (regId == null ? 0 : regId.getBytes("UTF-8").length)
                    + (topics == null ? 0 : topics.getBytes("UTF-8").length);
        }

        public String getPackageName() {
            return packageName;
        }

        public String getAlias() {
            return alias;
        }

        public String getTopics() {
            return topics;
        }

        public String getRegId() {
            return regId;
        }

        public String getAppId() {
            return appId;
        }

        public String getAppKey() {
            return appKey;
        }
    }
    /*
     * RegisterAck 注册确认 消息
     *
     * RegisterAck消息结构
     * -------------+-----------+-------------+
     *    4 bytes   |  1 byte   |             |
     * -------------+-----------+-------------+
     * MessageType  |return_code| Package Name|
     * -------------+-----------+-------------+
     *
     * */

    public static class RegAck extends ServerMessage {


        /**
         * Taken straight from the byte at offset 4 without masking.
         */
        private int returnCode;


        /*应用的包名*/
        private String packageName;

        public RegAck(ByteBuffer buffer) {
            super(buffer);
        }

        @Override
        public void parser() {
            returnCode = mPayload.get(4);

            // 解析，packageName为服务器端发送的第一个字符串
            int length1 = ((mPayload.get(4 + 1) << 8) & 0xFF00) | ((mPayload.get(4 + 1 + 1) & 0xFF));
            // length1 is the big-endian 16-bit value in bytes 5 and 6. Masking the shifted high
            // byte with 0xFF00 and the low byte with 0xFF keeps the sign extension of get out of
            // the result. The range handed to trimBytes starts at the prefix and ends at 5 +
            // length1 + 1, so VariableData receives the prefix together with the string. For
            // length1 = 3 the end index is 9.
            packageName = new VariableData(ByteUtils.trimBytes(mPayload, 4 + 1, 4 + 1 + length1 + 2 - 1)).getData();

        }

        public int getReturnCode() {
            return returnCode;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    /*
     * UnRegister 取消注册 消息
     *              +---------------+-------------+-------------+
     *              |  Header       |Package Name |regId        |
     *              +---------------+-------------+-------------+
     * */
    public static class UnRegister extends ClientMessage {

        /**
         * Starting value only: 4 header bytes plus two 2-byte string prefixes, before
         * getByteLength adds the string data.
         */
        private int length = 8;
        /*
         * 应用的包名，必须填写
         * */
        private String packageName;
        /*
         * 应用注册时候的regid
         * */
        private String regId;

        /**
         * Message type 22. regId is required: when it is null, getByteLength throws and the
         * constructor throws IllegalArgumentException. packageName is not checked; a null one makes
         * getBytes throw NullPointerException, which neither catch handles, so it leaves the
         * constructor.
         */
        public UnRegister(String packageName, String regId) {
            this.packageName = packageName;
            this.regId = regId;
            mHeader = new MessageHeader(22);
            // 此处的顺序不能乱
            try {
                getByteLength();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NeoPushException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
            // Runs after getByteLength so the header carries the computed size rather than the
            // starting 8.
            mHeader.setMsgLength(length);
        }

        /**
         * Only packageName and regId follow the header, matching the two prefixes counted in the
         * base of 8.
         */
        @Override
        public void writeBuffer(ByteBufferOutputStream writer) throws NeoPushException, UnsupportedEncodingException {
            writer.clear();
            writer.write(mHeader.getHeadBytes());
            writer.write(new VariableData(packageName).getPayload());
            writer.write(new VariableData(regId).getPayload());
            writer.flip();
        }

        @Override
        protected void getByteLength() throws NeoPushException, UnsupportedEncodingException {
            // regId 必须填写
            if (regId == null) {
                throw new NeoPushException("regId  can not be null");
            }

            // Example: packageName "com.x" (5 bytes) and a 16-byte regId give 8 + 5 + 16 = 29.
            length = 8 + packageName.getBytes("UTF-8").length
                    + regId.getBytes("UTF-8").length;
        }

        public String getRegId() {
            return regId;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    /*
     * UnRegisterAck消息结构
     * -------------+-----------+-------------+
     *    4 bytes   |  1 byte   |             |
     * -------------+-----------+-------------+
     * MessageType  |return_code| Package Name|
     * -------------+-----------+-------------+
     *
     * */

    public static class UnRegAck extends ServerMessage {


        private int returnCode;


        /*应用的包名*/
        private String packageName;

        public UnRegAck(ByteBuffer buffer) {
            super(buffer);
        }

        @Override
        public void parser() {
            // Same layout as RegAck: return code at offset 4 right after the 4-byte message type.
            returnCode = mPayload.get(4);

            // 解析，packageName为服务器端发送的第一个字符串
            int length1 = ((mPayload.get(4 + 1) << 8) & 0xFF00) | ((mPayload.get(4 + 1 + 1) & 0xFF));
            // The same 16-bit prefix decoding as RegAck. The name's prefix starts at byte 5
            // because this ack has no request id.
            packageName = new VariableData(ByteUtils.trimBytes(mPayload, 4 + 1, 4 + 1 + length1 + 2 - 1)).getData();

        }

        public int getReturnCode() {
            return returnCode;
        }

        public String getPackageName() {
            return packageName;
        }
    }

}
