package cn.dradaria.neopush.protocol.model;

import cn.dradaria.neopush.protocol.ByteBufferOutputStream;
import cn.dradaria.neopush.protocol.NeoPushException;

import java.io.UnsupportedEncodingException;

/**
 * A frame the client sends: its header, then the body that writeBuffer puts after it.
 */
public abstract class ClientMessage {
    protected MessageHeader mHeader;

    public abstract void writeBuffer(ByteBufferOutputStream stream) throws NeoPushException,
            UnsupportedEncodingException;

    protected abstract void getByteLength() throws NeoPushException, UnsupportedEncodingException;
}
