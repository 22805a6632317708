package com.prirato.baseball.util;

import android.content.Context;

/**
 * The full version's update check: BetaCheckForLatest's flow with the full version's files under
 * the same base URL setting.
 */
public class PriratoCheckForUpdate extends BetaCheckForLatest {

    public PriratoCheckForUpdate() {
        super("android.version.properties", "sample.apk", "A new version of the app is available.");
    }

    public void checkForNewVersion(Context context, int currentVersionCode) {
        checkForNewBeta(context, currentVersionCode);
    }
}
