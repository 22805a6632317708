package com.google.android.gms.common.api;

/** Stand-in for a Google Play services API handle (needs the Play services app): what a client adds. */
public final class Api {
}
