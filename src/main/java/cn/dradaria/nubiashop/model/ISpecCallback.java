package cn.dradaria.nubiashop.model;

import cn.dradaria.nubiashop.utils.AppException;

/**
 * The answer of one request, with the request's tag.
 */
public interface ISpecCallback {

    void onComplete(Object data, String tag);

    void onError(AppException exception, String tag);
}
