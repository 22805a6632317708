package com.google.android.gms.common;

/** Stand-in for Google Play services' connection result (needs the Play services app): an error code. */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_DISABLED = 3;
    public static final int NETWORK_ERROR = 7;
    public static final int INTERNAL_ERROR = 8;
    public static final int API_UNAVAILABLE = 16;

    private int errorCode;

    public int getErrorCode() {
        return errorCode;
    }
}
