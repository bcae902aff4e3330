package cn.dradaria.nubiashop.model;

/**
 * The days the login token stays valid; 0 means it has expired.
 */
public interface ICheckTokenCallback {
    void onRemainingDay(int day);

    void onError(String error);
}
