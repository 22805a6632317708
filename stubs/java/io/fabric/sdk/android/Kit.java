package io.fabric.sdk.android;

/** Stand-in for Fabric's kit base type (not served): what {@link Fabric#with} starts. */
public abstract class Kit {

    /** A name for the log. */
    public abstract String getIdentifier();
}
