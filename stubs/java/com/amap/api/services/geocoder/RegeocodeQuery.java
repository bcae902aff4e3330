// Stand-in for the AMap search SDK's reverse geocoding query (com.amap.api.services.geocoder.RegeocodeQuery).
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {

    final LatLonPoint point;
    final float radius;
    final String type;

    public RegeocodeQuery(LatLonPoint point, float radius, String type) {
        this.point = point;
        this.radius = radius;
        this.type = type;
    }
}
