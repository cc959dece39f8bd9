package com.amap.api.location;

/**
 * Stand-in for AMap's location SDK (no registry serves it): the provider names.
 */
public class LocationProviderProxy {
    public static final String AMapNetwork = "lbs";
}
