/*
 * Builds the disconnect message, which is only a type 0 header with length 4 and no body.
 */
package cn.dradaria.neopush.protocol.model.message;

import cn.dradaria.neopush.protocol.ByteBufferOutputStream;
import cn.dradaria.neopush.protocol.NeoPushException;
import cn.dradaria.neopush.protocol.model.ClientMessage;
import cn.dradaria.neopush.protocol.model.MessageHeader;

/**
 * Sent from the client to the push server to disconnect.
 */
public class DisConnect extends ClientMessage {
    private int type = 0;
    private int length = 4;

    public DisConnect() {
        mHeader = new MessageHeader(type, length);
    }

    @Override
    public void writeBuffer(ByteBufferOutputStream stream) throws NeoPushException {
        stream.clear();
        stream.write(mHeader.getHeadBytes());
        stream.flip();
    }

    /**
     * Left empty because the length is fixed at 4 and already given to the header in the
     * constructor.
     */
    @Override
    protected void getByteLength() {

    }



}
