/*
 * Callback interface with a single method, cancel, that takes no arguments and returns nothing.
 */
package cn.dradaria.nubiashop.module.initmain.interfaces;

public interface DialogCancelListener {
    void cancel();
}
