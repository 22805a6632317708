package com.google.android.gms.maps;

/** Stand-in for Google Maps' ready callback (a map needs a renderer). */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
