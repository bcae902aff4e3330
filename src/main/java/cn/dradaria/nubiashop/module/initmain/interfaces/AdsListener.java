/*
 * Callback interface whose single method receives an ad URL and an ad name as strings.
 */
package cn.dradaria.nubiashop.module.initmain.interfaces;

public interface AdsListener {
    void AdsEvent(String adUrl, String adName);
}
