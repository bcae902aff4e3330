/*
 * Declares a single refresh hook with no arguments and no result.
 */
package cn.dradaria.nubiashop.ui.account.reservation;

public interface IRefreshCallback {

    public void refresh();
}
