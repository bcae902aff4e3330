/*
 * Receives the id, token and provider code of a completed sign-in.
 */
package cn.dradaria.nubiashop.third.login;

import cn.dradaria.nubiashop.gson.ThirdLoginInfo;

public interface ThirdPartyInfoListener {
    public void onThirdPartyInfo(ThirdLoginInfo info);
}
