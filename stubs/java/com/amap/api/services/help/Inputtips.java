// Stand-in for the AMap search SDK's input tips (com.amap.api.services.help.Inputtips), which no
// registry serves: places matching the keyword in the city, from android.location.Geocoder,
// answered on the main thread with code 1000.
package com.amap.api.services.help;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    private final Context context;
    private final InputtipsListener listener;

    public Inputtips(Context context, InputtipsListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public void requestInputtips(final String keyword, final String city) throws AMapException {
        if (keyword == null || keyword.trim().length() == 0) {
            throw new AMapException("无效的参数 - IllegalArgumentException");
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Tip> tips = new ArrayList<Tip>();
                int code = 1000;
                try {
                    if (Geocoder.isPresent()) {
                        // Tips come from the platform geocoder, at most ten, with the city simply
                        // put in front of the keyword, so "Beijing" and "cafe" search for
                        // "Beijingcafe"; AMap answers from its own place data instead.
                        String name = city == null ? keyword : city + keyword;
                        List<Address> places = new Geocoder(context).getFromLocationName(name, 10);
                        if (places != null) {
                            for (Address place : places) {
                                String district = place.getSubLocality() == null ? "" : place.getSubLocality();
                                String line = place.getAddressLine(0) == null ? "" : place.getAddressLine(0);
                                LatLonPoint point = place.hasLatitude() && place.hasLongitude()
                                        ? new LatLonPoint(place.getLatitude(), place.getLongitude()) : null;
                                tips.add(new Tip(place.getFeatureName() == null ? keyword : place.getFeatureName(),
                                        district, line, point));
                            }
                        }
                    }
                } catch (Exception e) {
                    code = 1802;
                }
                final int rCode = code;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetInputtips(tips, rCode);
                    }
                });
            }
        }, "Inputtips").start();
    }
}
