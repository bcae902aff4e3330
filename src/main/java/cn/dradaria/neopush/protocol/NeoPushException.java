package cn.dradaria.neopush.protocol;

/**
 * A message of the push protocol that cannot be built or read.
 */
public class NeoPushException extends Exception {
    public NeoPushException(String message) {
        super(message);
    }
}
