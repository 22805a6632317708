package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' marker image (a map needs a renderer): here, the default marker's hue. */
public final class BitmapDescriptor {
    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    public float getHue() {
        return hue;
    }
}
