// Stand-in for the AMap search SDK's geocoder (com.amap.api.services.geocoder.GeocodeSearch), which
// no registry serves: reverse geocoding through android.location.Geocoder, answered on the main
// thread with code 1000 when the point has a place, 1901 when it has none.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class GeocodeSearch {

    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Context context;
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                RegeocodeResult found = null;
                try {
                    if (Geocoder.isPresent()) {
                        // The query's radius and type are never read: only the first place the
                        // platform geocoder names for the point is used, whereas AMap's service
                        // looks within the radius around it.
                        List<Address> places = new Geocoder(context).getFromLocation(
                                query.point.getLatitude(), query.point.getLongitude(), 1);
                        if (places != null && !places.isEmpty()) {
                            Address place = places.get(0);
                            found = new RegeocodeResult(new RegeocodeAddress(place.getAdminArea(),
                                    place.getLocality(), place.getSubLocality()));
                        }
                    }
                } catch (Exception e) {
                    found = null;
                }
                final RegeocodeResult result = found;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRegeocodeSearched(result, result != null ? 1000 : 1901);
                        }
                    }
                });
            }
        }, "GeocodeSearch").start();
    }
}
