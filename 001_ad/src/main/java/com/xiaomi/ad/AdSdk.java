/*
 * Sets up the SDK once per process: it keeps the application context, initializes SdkConfig, turns
 * off the module manager, remote server selection and system analytics through adjustFeature, then
 * records an activation with Tracker. The other static methods only flip SdkConfig flags or the
 * Logger level, and may be called at any time.
 */
package com.xiaomi.ad;

import android.content.Context;

import com.xiaomi.ad.common.SdkConfig;
import com.xiaomi.ad.internal.common.LogLevel;
import com.xiaomi.ad.internal.common.util.Logger;
import com.xiaomi.ad.internal.common.module.ModuleManager;
import com.xiaomi.ad.internal.connection.AdServerSelector;
import com.xiaomi.analytics.Analytics;

public class AdSdk {

    private static Context sContext;

    public static void initialize(Context context) {
        // Only the first call does any work; later calls are ignored whatever context they pass,
        // because sContext stays non-null.
        if (sContext == null) {
            // The application context is stored so that the static field does not keep a passed-in
            // Activity alive.
            sContext = context.getApplicationContext();

            SdkConfig.initialize(sContext, "", "");

            adjustFeature(sContext);

            Tracker.trackActive(sContext);
        }
    }

    public static void setLogLevel(LogLevel level) {
        // A null level is ignored and leaves the current Logger level unchanged.
        if (level != null) {
            Logger.setLogLevel(level.value());
        }
    }

    public static void setDebugOn() {
        Logger.setDebugOn();
        SdkConfig.DEBUG = true;
    }

    public static void setMockOn() {
        SdkConfig.MOCK = true;
    }

    public static void setStagingOn() {
        SdkConfig.USE_STAGING = true;
    }

    public static void setSpeedLimit(int limit) {
        SdkConfig.setSpeedLimit(limit);
    }

    private static void adjustFeature(Context context) {
        // This runs inside initialize, before Tracker.trackActive, so the disabled settings are
        // already in place when activation is tracked.
        ModuleManager.getInstance(context).setEnabled(false);

        AdServerSelector.setRemoteEnabled(false);

        Analytics.getInstance(context).setDontUseSystemAnalytics(true);
    }
}
