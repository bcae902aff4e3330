/*
 * One of two outcomes: loginShop, or loginError carrying an error string.
 */
package cn.dradaria.nubiashop.model;

public interface ILoginCallback {
    void loginShop();

    void loginError(String error);
}
