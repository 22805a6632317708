package com.google.android.gms.maps;

/** Stand-in for Google Maps' camera move (a map needs a renderer): nothing is drawn, so it holds nothing. */
public final class CameraUpdate {

    CameraUpdate() {
    }
}
