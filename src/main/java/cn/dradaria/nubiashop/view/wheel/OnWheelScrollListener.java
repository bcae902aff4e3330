/*
 * Callback pair called with a WheelView when scrolling starts and finishes.
 */
package cn.dradaria.nubiashop.view.wheel;

public interface OnWheelScrollListener {

    public void onScrollingStarted(WheelView wheel);

    public void onScrollingFinished(WheelView wheel);
}
