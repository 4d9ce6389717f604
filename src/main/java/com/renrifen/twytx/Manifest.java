/*
 * Holds the app's C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.renrifen.twytx;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.roningame.twytx.permission.C2D_MESSAGE";
    }
}
