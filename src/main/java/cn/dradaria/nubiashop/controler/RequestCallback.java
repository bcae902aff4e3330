package cn.dradaria.nubiashop.controler;

import cn.dradaria.nubiashop.utils.AppException;

/**
 * The answer of one ApiController request. requestCode is the tag of the request, so one callback
 * can tell several requests apart.
 */
public interface RequestCallback {
    public void onComplete(Object data, String requestCode);

    public void onError(AppException exception, String requestCode);

    public default void onStart(String requestCode) {
    }

    public default void onProgress(float percent, String requestCode) {
    }
}
