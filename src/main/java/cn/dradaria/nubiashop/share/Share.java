package cn.dradaria.nubiashop.share;

/**
 * Share events, as the share lists listen to them.
 */
public class Share {

    public interface IShareCallback {

        void onShareSuccess();

        void onShareError();

        void onShareCancel();
    }
}
