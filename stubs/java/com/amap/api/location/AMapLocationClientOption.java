// Stand-in for the AMap location SDK's options (com.amap.api.location.AMapLocationClientOption):
// the mode and the one-shot flag are kept.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    AMapLocationMode mode = AMapLocationMode.Hight_Accuracy;
    boolean once;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        this.mode = mode;
        return this;
    }

    /** One location only. */
    public AMapLocationClientOption setOnceLocation(boolean once) {
        this.once = once;
        return this;
    }
}
