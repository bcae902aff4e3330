package cn.dradaria.nubiashop.model;

/**
 * Tells the list's owner whether every item is now checked.
 */
public interface ISelectCallback {
    void onChecked(boolean isChecked);
}
