package com.google.android.gms.maps;

/** Stand-in for Google Maps' UI settings (a map needs a renderer): there are no gestures to turn off. */
public final class UiSettings {

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }
}
