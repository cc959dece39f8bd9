package com.amap.api.location.core;

/**
 * Stand-in for AMap's location SDK (no registry serves it): a fix's error code, 0 when none.
 */
public class AMapLocException extends Exception {
    private final int errorCode;

    public AMapLocException(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
