/*
 * Classifies the ROM build from system properties and android.os.Build fields.
 */
package com.xiaomi.ad.internal.common.util;

import android.os.Build;

/**
 * Tells the ROM's build line from the build's properties: alpha, stable or development.
 */
public class RomChecker {

    public static boolean isAlphaBuild() {
        // When the property can't be read, it defaults to "" and so is never alpha.
        return SystemProperties.get("ro.product.mod_device", "").endsWith("_alpha");
    }

    public static boolean isStableBuild() {
        return "user".equals(Build.TYPE) && !isAlphaBuild() && !isDevelopmentBuild();
    }

    public static boolean isDevelopmentBuild() {
        String incremental = Build.VERSION.INCREMENTAL;
        return incremental != null && incremental.matches("\\d+\\.\\d+\\.\\d+(-internal)?");
    }
}
