package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' marker (a map needs a renderer): a marker placed on the map. */
public final class Marker {

    public Marker(MarkerOptions options) {
    }
}
