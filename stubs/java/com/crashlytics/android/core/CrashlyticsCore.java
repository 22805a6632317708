/*
 * A lazily made core writes logs and exceptions, with the set user id, to logcat.
 */
package com.crashlytics.android.core;

import android.util.Log;

/** Stand-in for the Crashlytics core SDK (not served): reports go to android.util.Log. */
public class CrashlyticsCore {
    private static final String TAG = "Crashlytics";
    private static CrashlyticsCore instance;

    private String userIdentifier;

    public static synchronized CrashlyticsCore getInstance() {
        if (instance == null) {
            instance = new CrashlyticsCore();
        }
        return instance;
    }

    public void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
        Log.i(TAG, "user " + identifier);
    }

    public void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }

    public void logException(Throwable throwable) {
        Log.e(TAG, "non-fatal (user " + userIdentifier + ")", throwable);
    }
}
