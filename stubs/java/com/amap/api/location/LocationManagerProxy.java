package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for AMap's location SDK (no registry serves it): hands on Android's LocationManager
 * fixes. The network provider serves AMapNetwork, and GPS as well when it is enabled.
 */
public class LocationManagerProxy {
    private final LocationManager locationManager;
    private boolean gpsEnable = true;
    private final Map<AMapLocationListener, LocationListener> forwards = new HashMap<>();

    private LocationManagerProxy(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void setGpsEnable(boolean enable) {
        gpsEnable = enable;
    }

    public void requestLocationData(String provider, long minTime, float minDistance,
                                    final AMapLocationListener listener) {
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new AMapLocation(location));
            }

            @Override
            public void onStatusChanged(String name, int status, Bundle extras) {
                listener.onStatusChanged(name, status, extras);
            }

            @Override
            public void onProviderEnabled(String name) {
                listener.onProviderEnabled(name);
            }

            @Override
            public void onProviderDisabled(String name) {
                listener.onProviderDisabled(name);
            }
        };
        forwards.put(listener, forward);
        long interval = Math.max(0, minTime);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, interval, minDistance,
                forward, Looper.getMainLooper());
        if (gpsEnable || !LocationProviderProxy.AMapNetwork.equals(provider)) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, interval, minDistance,
                    forward, Looper.getMainLooper());
        }
    }

    /** Stops the fixes that requestLocationData asked for this listener. */
    public void removeUpdates(AMapLocationListener listener) {
        LocationListener forward = forwards.remove(listener);
        if (forward != null) {
            locationManager.removeUpdates(forward);
        }
    }
}
