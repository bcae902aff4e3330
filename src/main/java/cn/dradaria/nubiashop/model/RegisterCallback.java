package cn.dradaria.nubiashop.model;

/**
 * Holds the callback type of a registration.
 */
public class RegisterCallback {
    public interface registerCallBack {
    }
}
