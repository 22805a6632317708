package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/** Stand-in for the Fabric SDK (not served): starting kits only writes to the log. */
public class Fabric {
    private static final String TAG = "Fabric";

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i(TAG, "started " + kit.getIdentifier() + " for " + context.getPackageName());
        }
    }
}
