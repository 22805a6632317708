package com.google.android.gms.maps.model;

/** Stand-in for Google Maps' marker (a map needs a renderer): a marker placed on the map. */
public final class Marker {
    private final LatLng position;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
    }

    public LatLng getPosition() {
        return position;
    }
}
