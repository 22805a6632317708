package com.google.android.gms.security;

import android.content.Context;

/**
 * Stand-in for Google Play services' security provider installer (needs the Play services app):
 * the platform's own TLS provider is kept, so there is nothing to install.
 */
public class ProviderInstaller {

    public static void installIfNeeded(Context context) {
    }
}
