package cn.dradaria.neopush.protocol.model;

import java.nio.ByteBuffer;

/**
 * A frame the server sends. mPayload holds the whole frame, header included, so parser() reads
 * the body from offset 4 on; whoever receives the frame calls parser().
 */
public abstract class ServerMessage {
    protected ByteBuffer mPayload;

    public ServerMessage(ByteBuffer buffer) {
        mPayload = buffer;
    }

    public abstract void parser();
}
