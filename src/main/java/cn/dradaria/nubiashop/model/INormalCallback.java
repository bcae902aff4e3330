/*
 * Two outcomes: onSuccess with no data, or onError carrying an error string.
 */
package cn.dradaria.nubiashop.model;

public interface INormalCallback {
    void onSuccess();

    void onError(String error);
}
