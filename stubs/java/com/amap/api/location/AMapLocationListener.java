package com.amap.api.location;

import android.location.LocationListener;

/**
 * Stand-in for AMap's location SDK (no registry serves it): receives the fixes.
 */
public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
