package cn.dradaria.nubiashop.model;

import cn.dradaria.nubiashop.utils.AppException;

/**
 * The answers of the cart requests, by request tag; onEditListChanged follows a local change of
 * the edited items.
 */
public interface ICartCallBack {

    void onSuccess(String tag, Object data);

    void onError(String tag, String subTag, AppException exception);

    void onEditListChanged();
}
