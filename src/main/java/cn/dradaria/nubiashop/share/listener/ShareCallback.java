package cn.dradaria.nubiashop.share.listener;

/**
 * Told how a share to an outside app ended.
 */
public interface ShareCallback {

    void onShareSuccess();

    void onShareFail();

    void onShareCancel();
}
