/*
 * Holds one permission name constant, C2D_MESSAGE, prefixed with this app's package name.
 */
package com.prirato.baseball;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.prirato.baseball.permission.C2D_MESSAGE";
    }
}
