package cn.dradaria.nubiashop.share;

/**
 * Share events, as the group-buy detail listens to them.
 */
public class ShareCallback {

    public interface Listener extends cn.dradaria.nubiashop.share.listener.ShareCallback {
    }
}
