/*
 * Callback receiving a WheelView with its old and new values.
 */
package cn.dradaria.nubiashop.view.wheel;

public interface OnWheelChangedListener {

    public void onChanged(WheelView wheel, int oldValue, int newValue);
}
