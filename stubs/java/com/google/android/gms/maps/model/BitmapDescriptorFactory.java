package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' marker image factory (a map needs a renderer). */
public final class BitmapDescriptorFactory {
    public static final float HUE_GREEN = 120.0f;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor();
    }
}
