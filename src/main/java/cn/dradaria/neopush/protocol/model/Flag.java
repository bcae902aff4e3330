package cn.dradaria.neopush.protocol.model;

/**
 * The flag byte the server puts before each published message.
 */
public class Flag {
    private final byte mValue;

    public Flag(byte value) {
        mValue = value;
    }

    public byte getValue() {
        return mValue;
    }
}
