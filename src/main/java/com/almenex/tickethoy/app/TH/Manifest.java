/*
 * Exposes the app's message permission name as one string constant.
 */
package com.almenex.tickethoy.app.TH;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.almenex.tickethoy.app.TH.permission.C2D_MESSAGE";
    }
}
