package com.google.android.gms.location;

import android.location.Location;

/** Stand-in for Google Play services' location listener (needs the Play services app). */
public interface LocationListener {
    void onLocationChanged(Location location);
}
