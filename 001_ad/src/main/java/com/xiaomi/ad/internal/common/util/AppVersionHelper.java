/*
 * Helpers for version lookups and thread checks.
 */
package com.xiaomi.ad.internal.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

public class AppVersionHelper {

    /**
     * Refuses the main thread: callers may block on a service connection.
     */
    public static void checkThread() {
        // Compares the calling thread's looper with the main looper and throws
        // IllegalStateException on a match, so workers without a looper pass.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("must not be called on the main thread");
        }
    }

    public static Context getAppContext(Context context) {
        return DeviceUtils.getAppContext(context);
    }

    /**
     * 0 when the package is not installed.
     */
    public static int getVersionCode(Context context, String pkg) {
        PackageInfo info = DeviceUtils.getPackageInfo(context, pkg, 0);
        // When getPackageInfo returns null, the code is 0 here and the version name is null in
        // getVersion.
        return info != null ? info.versionCode : 0;
    }

    public static String getVersion(Context context, String pkg) {
        PackageInfo info = DeviceUtils.getPackageInfo(context, pkg, 0);
        return info != null ? info.versionName : null;
    }
}
