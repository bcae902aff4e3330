package cn.dradaria.nubiashop.share;

/**
 * Share events, as the web pages listen to them.
 */
public class ShareEvents {

    public interface ShareCallback extends cn.dradaria.nubiashop.share.listener.ShareCallback {
    }
}
