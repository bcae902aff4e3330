// Stand-in for the AMap search SDK's place (com.amap.api.services.core.PoiItem), built from an
// android.location.Address, under the SDK's member names.
package com.amap.api.services.core;

import android.location.Address;

public class PoiItem {

    private final Address place;

    public PoiItem(Address place) {
        this.place = place;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    /** District. */
    public String getAdName() {
        return text(place.getSubLocality());
    }

    /** City. */
    public String getCityName() {
        return text(place.getLocality());
    }

    /** Province. */
    public String getProvinceName() {
        return text(place.getAdminArea());
    }

    /** Title. */
    public String getTitle() {
        return text(place.getFeatureName());
    }

    /** Address line. */
    public String getSnippet() {
        return text(place.getAddressLine(0));
    }

    /** Position. */
    public LatLonPoint getLatLonPoint() {
        return new LatLonPoint(place.getLatitude(), place.getLongitude());
    }
}
