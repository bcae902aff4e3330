/*
 * Builds the keep-alive ping: a type 3 header followed by one network byte, normally one of the
 * NETWORK_ constants.
 */
package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.protocol.ByteBufferOutputStream;
import cn.dradaria.neopush.protocol.NeoPushException;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.MessageHeader;

/**
 * Sent from the client to the push server to maintain the server connection.
 */
public class Ping extends ClientMessage {
    public static final int NETWORK_DEFAULT = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_2G = 2;
    public static final int NETWORK_3G = 3;
    public static final int NETWORK_4G = 4;

    private int network = NETWORK_DEFAULT;

    public Ping(int network) {
        // The header is created first because getByteLength writes the length into it.
        mHeader = new MessageHeader(3);
        this.network = network;
        getByteLength();
    }

    @Override
    public void writeBuffer(ByteBufferOutputStream stream) throws NeoPushException {
        stream.clear();
        stream.write(mHeader.getHeadBytes());
        stream.write(network);
        stream.flip();
    }

    @Override
    protected void getByteLength() {
        // Fixed at 5: the 4-byte header plus the single network byte.
        mHeader.setMsgLength(5);
    }
}
