/*
 * Declares a callback that takes an advertising bean and a flag saying whether it is a URL.
 */
package cn.dradaria.nubiashop.module.initmain;

import cn.dradaria.nubiashop.module.initmain.bean.AdvertisingBean;

public interface AdsInterface {
    void event(boolean isUrl, AdvertisingBean adsBean);
}
