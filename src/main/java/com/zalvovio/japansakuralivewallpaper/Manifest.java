/*
 * Holds one permission name as a constant string that code can reference by field.
 */
package com.zalvovio.japansakuralivewallpaper;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.zalvovio.japansakuralivewallpaper.permission.C2D_MESSAGE";
    }
}
