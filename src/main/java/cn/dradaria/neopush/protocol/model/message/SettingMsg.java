/*
 * Builds the client frames that bind an alias to a regId (type 18) and report device details (type
 * 5), and parses their acknowledgements. Each client message computes its total byte length in
 * getByteLength and gets that length into its MessageHeader, either inside getByteLength or right
 * after it in the constructor. writeBuffer then clears the writer, writes the header and fields in
 * the layout order, and flips it. The ack parsers read fixed offsets after the 4-byte message
 * type, where a string is a 2-byte big-endian length followed by its bytes.
 */
package cn.dradaria.neopush.protocol.model.message;

import android.text.TextUtils;

import cn.dradaria.neopush.protocol.ByteBufferOutputStream;
import cn.dradaria.neopush.protocol.NeoPushException;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.MessageHeader;
import cn.dradaria.neopush.protocol.model.ServerMessage;
import cn.dradaria.neopush.protocol.model.VariableData;
import cn.dradaria.neopush.protocol.utils.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.List;

/*
 * 消息协议：设置相关消息
 * 1. regId 与 别名alias进行绑定
 * 2. 设置手机信息帧
 *
 * */


public class SettingMsg {

    /**
     * SetAlias 设置alias消息
     *
     *              +---------------+-----------+-----------+-----------+-----------+
     *              | Header        |requestId  |package    |regid      |alias      |
     *              |               |           |name       |           |           |
     *              +---------------+-----------+-----------+-----------+-----------+
     * */

    public static class SetAlias extends ClientMessage {

        /**
         * Left at 0 if getByteLength fails before assigning it.
         */
        private int length;
        private int requestId;
        private String packageName;
        private String regId;
        private String alias;

        /**
         * Type 18. getByteLength itself calls setMsgLength, so it must run after mHeader is
         * created.
         */
        public SetAlias(int requestId, String packageName, String regId, String alias) {
            this.requestId = requestId;
            this.packageName = packageName;
            this.regId = regId;
            this.alias = alias;
            mHeader = new MessageHeader(18);

            // 此处的顺序不能乱
            // had put length in mHeader
            getByteLength();
        }

        @Override
        public void writeBuffer(ByteBufferOutputStream writer) throws NeoPushException, UnsupportedEncodingException {
            writer.clear();
            writer.write(mHeader.getHeadBytes());
            // getByteLength counts one byte for the request id in its base of 11.
            writer.write(requestId);
            writer.write(new VariableData(packageName).getPayload());
            writer.write(new VariableData(regId).getPayload());
            writer.write(new VariableData(alias).getPayload());
            writer.flip();
        }

        @Override
        protected void getByteLength() {
            // Every exception is caught and printed, including a NullPointerException from a null
            // packageName, regId or alias. In that case the constructor still returns, but
            // setMsgLength is skipped.
            try {
                // Header 4, requestId 1 and three strings of 2 + their bytes: package "a.b", a
                // 16-byte regId and alias "abc" give 11 + 3 + 16 + 3 = 33.
                length = 11 + packageName.getBytes("UTF-8").length +
                        regId.getBytes("UTF-8").length
                        + alias.getBytes("UTF-8").length;
                mHeader.setMsgLength(length);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public String getRegId() {
            return regId;
        }

        public String getAlias() {
            return alias;
        }

        public String getPackageName() {
            return packageName;
        }

        public int getRequestId() {
            return requestId;
        }
    }

    /**
     * SetAliasAck 设置alias的确认消息
     *              +---------------+---------------+-----------+-----------+
     *              |  4 bytes      |    1 byte     |  1 byte   |           |
     *              +---------------+---------------+-----------+-----------+
     *              | Message Type  |return code    |requestId  |package    |
     *              |               |               |           |name       |
     *              +---------------+---------------+-----------+-----------+
     * */

    public static class SetAliasAck extends ServerMessage {
        private int returnCode;
        /**
         * 设置alias时候的编号
         */
        private int requestId;
        private String packageName;

        public SetAliasAck(ByteBuffer buffer) {
            super(buffer);
        }

        @Override
        public void parser() {
            returnCode = mPayload.get(4);
            // Masked with 0xFF, so ids from 128 to 255 come out positive instead of negative.
            requestId =  mPayload.get(4 + 1) & 0xFF;

            // 解析，packageName为服务器端发送的第一个字符串
            int temp = 4 + 2;
            // 2 是两个字节的data length
            int length1 = ((mPayload.get(temp) & 0xFF) << 8) + (mPayload.get(temp + 1) & 0xFF);
            // The package prefix starts at 6 because the request id takes byte 5. Adding the
            // masked bytes gives the same unsigned 16-bit value as OR-ing them. For length1 = 3
            // the range ends at 6 + 3 + 2 - 1 = 10.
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

    /**
     * 消息类型：手机设置手机信息
     * DataFormat:
     *  1. userId
     *  2. romUi
     *  3. make
     *  4. model
     *  5. imeiSize
     *  6. imei array
     *  7. meid_size
     *  8. meid
     *  9. romVersion
     *  10. oaid
     *  */
    public static class SetDevice extends ClientMessage {
        private String romUi;
        private long userId;
        /**
         * Starting value only; getByteLength replaces it before the header is given the length.
         */
        private int length = 16;
        private String make;
        private String model;
        /**
         * Copied from imeis.size() when the object is built, so later changes to the list are not
         * reflected in the count byte.
         */
        private int imeiSize; //imei size
        private String oaid = "";
        private List<String> imeis;
        private String meid;
        /**
         * 0 when meid is null or empty, otherwise 1. It decides whether writeBuffer writes meid at
         * all.
         */
        private int meidSize;
        private String romVersion;


        /**
         * Type 5. imeis must not be null, because size() is called on it here. getByteLength has
         * to run before setMsgLength so the header gets the summed size and not the starting 16.
         */
        public SetDevice(String romUi, long userId, String make, String model, List<String> imeis, String meid, String romVersion, String oaid) {
            mHeader = new MessageHeader(5);
            this.romUi = romUi;
            this.userId = userId;
            this.make = make;
            this.model = model;
            this.imeis = imeis;
            this.imeiSize = imeis.size();
            this.meid = meid;
            this.oaid = oaid;
            if (TextUtils.isEmpty(meid)) {
                meidSize = 0;
            } else {
                meidSize = 1;
            }
            this.romVersion = romVersion;

            //此处的调用顺序不可变化
            try {
                getByteLength();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // If UnsupportedEncodingException interrupts getByteLength, the header gets whatever
            // value length held at that point.
            mHeader.setMsgLength(length);
        }

        @Override
        public void writeBuffer(ByteBufferOutputStream writer) throws NeoPushException, UnsupportedEncodingException {
            // 设置一些手机信息到后台
            writer.clear();

            writer.write(mHeader.getHeadBytes());
            // A long, which getByteLength counts as 8 bytes.
            writer.write(userId); // user Id
            writer.write(new VariableData(romUi).getPayload()); //  rom ui
            writer.write(new VariableData(make).getPayload()); //  make
            writer.write(new VariableData(model).getPayload()); //  model
            // The count byte tells the reader how many imei strings follow. getByteLength counts
            // it as one byte.
            writer.write(imeiSize); //imeiSize
            for (String imei: imeis) {
                writer.write(new VariableData(imei).getPayload()); // imei
            }
            writer.write(meidSize); //meidSize
            // Uses the same test as getByteLength's !TextUtils.isEmpty(meid), so the bytes written
            // match the length in the header.
            if (meidSize > 0) {
                writer.write(new VariableData(meid).getPayload()); // meid
            }

            writer.write(new VariableData(romVersion).getPayload());

            if (oaid == null) {
                oaid = "";
            }
            //oaid
            writer.write(new VariableData(oaid).getPayload());

            writer.flip();
        }

        @Override
        protected void getByteLength() throws UnsupportedEncodingException {
            // Example with two imeis, no meid and an empty oaid, where P is a VariableData payload
            // length (its 2-byte length prefix included): 4 + P(romUi) + 8 + P(make) + P(model) +
            // P(romVersion) + 1 + P(imei1) + P(imei2) + 1 + P("").
            int sum = new VariableData(romUi).getPayload().length ;
            sum += 4; //header length
            sum += 8; //user id length
            sum += new VariableData(make).getPayload().length;
            sum += new VariableData(model).getPayload().length;
            sum += new VariableData(romVersion).getPayload().length;

            //imei size
            length = sum + 1;
            // Each imei adds its whole VariableData payload, prefix included, which matches the
            // per-imei write in writeBuffer.
            for (String imei: imeis) {
                length = length + new VariableData(imei).getPayload().length;
            }
            //meid size
            length = length + 1;
            // Adds the meid only when it is non-empty. The meid-size byte was already counted just
            // above this.
            if (!TextUtils.isEmpty(meid)) {
                length = length + new VariableData(meid).getPayload().length;
            }
            // Normalising here means the constructor's call already leaves oaid non-null before
            // writeBuffer runs.
            if (oaid == null) {
                oaid = "";
            }
            //oaid
            length = length + new VariableData(oaid).getPayload().length;
        }

        @Override
        public String toString() {
            return "SetDevice{" +
                    "romUi='" + romUi + '\'' +
                    ", userId=" + userId +
                    ", length=" + length +
                    ", make='" + make + '\'' +
                    ", model='" + model + '\'' +
                    ", imeiSize=" + imeiSize +
                    ", imeis=" + imeis +
                    ", meid='" + meid + '\'' +
                    ", meidSize=" + meidSize +
                    ", romVersion='" + romVersion + '\'' +
                    ", oaid='" + oaid + '\'' +
                    '}';
        }
    }

    /**
     * Acknowledges SetDevice. Only the return code is read.
     */
    public static class SetDeviceAck extends ServerMessage {
        private int returnCode;

        public SetDeviceAck(ByteBuffer buffer) {
            super(buffer);
        }

        @Override
        public void parser() {
            // Masked to 0..255, unlike the unmasked return codes in the other acks.
            returnCode = mPayload.get(4) & 0xFF;
        }

        public int getReturnCode() {
            return returnCode;
        }
    }

}
