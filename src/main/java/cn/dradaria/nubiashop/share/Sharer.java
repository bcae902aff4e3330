package cn.dradaria.nubiashop.share;

/**
 * Share events, as the group-buy list listens to them.
 */
public class Sharer {

    public interface ShareCallback {

        void onSuccess();

        void onFailure();

        void onCancel();
    }
}
