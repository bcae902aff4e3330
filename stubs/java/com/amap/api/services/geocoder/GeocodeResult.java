// Stand-in for the AMap search SDK's forward geocoding result (com.amap.api.services.geocoder.GeocodeResult).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
