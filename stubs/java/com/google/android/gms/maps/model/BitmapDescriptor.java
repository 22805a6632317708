package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' marker image (a map needs a renderer): nothing is drawn. */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
