/*
 * Keeps one process-wide Context in a static field. Each setContext call overwrites it, and tests
 * reset it to null between runs.
 */
package com.xiaomi.ad.internal.common;

import android.content.Context;

/**
 * Holds the host app's context that SdkConfig.initialize was given; null before that.
 */
public class AppInfoProvider {

    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
