/*
 * Builds the activation message a client sends with its package name and registration id. Each
 * constructor stores the fields, creates a type 24 header and then calls getByteLength, which
 * computes the length and stores it in that header, so the header must exist first. writeBuffer
 * clears the stream, writes the header and both strings as VariableData payloads, then flips the
 * stream for reading.
 */
package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.commons.NeoLog;
import cn.dradaria.neopush.protocol.ByteBufferOutputStream;
import cn.dradaria.neopush.protocol.NeoPushException;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.MessageHeader;
import cn.dradaria.neopush.protocol.model.VariableData;

import java.io.UnsupportedEncodingException;

/**
 * Sent from the client to the push server with the package name and registration id.
 */
public class Active extends ClientMessage {
    /**
     * Starts at 8 and is replaced in getByteLength by 8 plus the UTF-8 byte counts of packageName
     * and regId.
     */
    private int length = 8;
    private String packageName;
    private String regId;
    private String AppId;
    private String Appkey;

    public Active(String packageName, String regId) {
        this.packageName = packageName;
        this.regId = regId;
        this.mHeader = new MessageHeader(24);
        try {
            getByteLength();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    public Active(String packageName, String regId, String AppId, String Appkey) {
        this.packageName = packageName;
        this.regId = regId;
        this.AppId = AppId;
        this.Appkey = Appkey;
        this.mHeader = new MessageHeader(24);
        try {
            getByteLength();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void writeBuffer(ByteBufferOutputStream stream) throws NeoPushException,
            UnsupportedEncodingException {
        stream.clear();
        stream.write(mHeader.getHeadBytes());
        stream.write(new VariableData(packageName).getPayload());
        stream.write(new VariableData(regId).getPayload());

        stream.flip();
    }

    @Override
    protected void getByteLength() throws UnsupportedEncodingException {
        // Example: packageName "com.a" (5 bytes) and regId "r1" (2 bytes) give 8 + 5 + 2 = 15. A
        // null packageName or regId throws NullPointerException here, which the constructors do
        // not catch.
        length = 8 + packageName.getBytes("UTF-8").length + regId.getBytes("UTF-8").length;
        mHeader.setMsgLength(length);
        NeoLog.i("llxie", "active packageName = " + packageName);
        NeoLog.i("llxie", "active regId = " + regId);
        NeoLog.i("llxie", "active length = " + length);
    }

    public String getPackageName() {
        return packageName;
    }

    public String getRegId() {
        return regId;
    }

    public String getAppID(){return AppId;}
    public String getAppKey(){return Appkey;}
}
