/*
 * Keeps one Crashlytics, set by the first constructor call or getInstance, whose static log calls
 * go to CrashlyticsCore.
 */
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

/** Stand-in for the Crashlytics SDK (not served): logs and exceptions go to android.util.Log. */
public class Crashlytics extends Kit {
    private static Crashlytics instance;

    public final CrashlyticsCore core = CrashlyticsCore.getInstance();

    public static synchronized Crashlytics getInstance() {
        if (instance == null) {
            instance = new Crashlytics();
        }
        return instance;
    }

    public Crashlytics() {
        synchronized (Crashlytics.class) {
            if (instance == null) {
                instance = this;
            }
        }
    }

    @Override
    public String getIdentifier() {
        return "crashlytics";
    }

    public static void log(String msg) {
        getInstance().core.log(Log.DEBUG, "Crashlytics", msg);
    }

    public static void log(int priority, String tag, String msg) {
        getInstance().core.log(priority, tag, msg);
    }

    public static void logException(Throwable throwable) {
        getInstance().core.logException(throwable);
    }
}
