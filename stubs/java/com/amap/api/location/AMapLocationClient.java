// Stand-in for the AMap location SDK's client (com.amap.api.location.AMapLocationClient), which no
// registry serves: it takes the device's last known fix from android.location.LocationManager
// (GPS, then network for the low-power modes), names its place with android.location.Geocoder and
// hands it to the listener on the main thread.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class AMapLocationClient {

    private final Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    /** Starts locating. */
    public void startLocation() {
        // Each call here gives exactly one callback, carrying the provider's last known fix, and
        // the once flag is never read; AMap's client keeps locating at an interval until stopped
        // unless setOnceLocation(true) is set.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final AMapLocation location = locate();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onLocationChanged(location);
                        }
                    }
                });
            }
        }, "AMapLocationClient").start();
    }

    @SuppressWarnings("MissingPermission")
    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Battery_Saving tries GPS first here too, while AMap's low-power mode uses network
        // positioning only.
        String[] providers = option.mode == AMapLocationClientOption.AMapLocationMode.Device_Sensors
                ? new String[] {LocationManager.GPS_PROVIDER}
                : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
        boolean anyEnabled = false;
        for (String provider : providers) {
            try {
                if (!manager.isProviderEnabled(provider)) {
                    continue;
                }
                anyEnabled = true;
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null) {
                    AMapLocation location = new AMapLocation(fix, 0);
                    if (Geocoder.isPresent()) {
                        List<Address> places = new Geocoder(context)
                                .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                        if (places != null && !places.isEmpty()) {
                            location.setPlace(places.get(0));
                        }
                    }
                    return location;
                }
            } catch (Exception e) {
                // a provider without permission or a geocoder failure counts as no fix
            }
        }
        return new AMapLocation(null, anyEnabled ? 4 : 12);
    }
}
