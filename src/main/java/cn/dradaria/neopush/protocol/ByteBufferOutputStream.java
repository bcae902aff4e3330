package cn.dradaria.neopush.protocol;

import java.nio.ByteBuffer;

/**
 * The buffer a client message writes its frame into: numbers big-endian, the buffer grows as
 * needed. Writers call clear() first and flip() last, after which getBuffer() holds the frame.
 */
public class ByteBufferOutputStream {
    private ByteBuffer mBuffer = ByteBuffer.allocate(256);

    public void clear() {
        mBuffer.clear();
    }

    public void flip() {
        mBuffer.flip();
    }

    /** One byte: the low 8 bits of value. */
    public void write(int value) {
        ensure(1);
        mBuffer.put((byte) value);
    }

    /** Eight bytes, big-endian. */
    public void write(long value) {
        ensure(8);
        mBuffer.putLong(value);
    }

    public void write(byte[] bytes) {
        ensure(bytes.length);
        mBuffer.put(bytes);
    }

    public ByteBuffer getBuffer() {
        return mBuffer;
    }

    private void ensure(int more) {
        if (mBuffer.remaining() < more) {
            ByteBuffer bigger = ByteBuffer.allocate(Math.max(mBuffer.capacity() * 2, mBuffer.position() + more));
            mBuffer.flip();
            bigger.put(mBuffer);
            mBuffer = bigger;
        }
    }
}
