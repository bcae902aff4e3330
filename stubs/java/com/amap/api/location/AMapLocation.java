// Stand-in for the AMap location SDK's fix (com.amap.api.location.AMapLocation), which no registry
// serves: an android.location.Location with an error code and the region names of the place,
// under the SDK's member names.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private final int errorCode;
    private String province = "";
    private String city = "";
    private String district = "";
    private String address = "";
    private String aoiName = "";

    AMapLocation(Location fix, int errorCode) {
        super(fix != null ? fix : new Location("none"));
        this.errorCode = errorCode;
    }

    void setPlace(android.location.Address place) {
        province = text(place.getAdminArea());
        city = text(place.getLocality());
        district = text(place.getSubLocality());
        address = text(place.getAddressLine(0));
        aoiName = text(place.getFeatureName());
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    /** Error code: 0 for a fix, 12 when no location provider is on, 4 when none has a fix. */
    public int getErrorCode() {
        return errorCode;
    }

    /** Error text. */
    public String getErrorInfo() {
        return errorCode == 0 ? "success" : "location failed: " + errorCode;
    }

    /** Address line. */
    public String getAddress() {
        return address;
    }

    /** Province. */
    public String getProvince() {
        return province;
    }

    /** City. */
    public String getCity() {
        return city;
    }

    /** District. */
    public String getDistrict() {
        return district;
    }

    /** Name of the place. */
    public String getAoiName() {
        return aoiName;
    }
}
