package com.google.android.gms.maps;

/** Stand-in for Google Maps' UI settings (a map needs a renderer): whether gestures move the map. */
public final class UiSettings {
    private boolean allGesturesEnabled = true;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return allGesturesEnabled;
    }
}
