/*
 * Exposes the app's C2D_MESSAGE permission name as a constant string.
 */
package com.obranix.prakhar.jiofimanager;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.obranix.prakhar.jiofimanager.permission.C2D_MESSAGE";
    }
}
