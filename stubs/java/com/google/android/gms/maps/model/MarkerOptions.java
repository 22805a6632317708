package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' marker options (a map needs a renderer): taken and dropped, as nothing is drawn. */
public final class MarkerOptions {

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }
}
