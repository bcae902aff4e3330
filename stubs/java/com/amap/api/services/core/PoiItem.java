// Stand-in for the AMap search SDK's place (com.amap.api.services.core.PoiItem), built from an
// android.location.Address, under the short member names the app calls.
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
    public String a() {
        return text(place.getSubLocality());
    }

    /** City. */
    public String b() {
        return text(place.getLocality());
    }

    /** Province. */
    public String c() {
        return text(place.getAdminArea());
    }

    /** Title. */
    public String d() {
        return text(place.getFeatureName());
    }

    /** Address line. */
    public String e() {
        return text(place.getAddressLine(0));
    }

    /** Position. */
    public LatLonPoint f() {
        return new LatLonPoint(place.getLatitude(), place.getLongitude());
    }
}
