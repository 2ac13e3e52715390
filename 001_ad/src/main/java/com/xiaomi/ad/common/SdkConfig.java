/*
 * Holds SDK-wide switches as mutable static fields. initialize passes the host context to
 * AppInfoProvider, which makes it available to code that reads it later.
 */
package com.xiaomi.ad.common;

import android.content.Context;

import com.xiaomi.ad.internal.common.AppInfoProvider;

/**
 * SDK-wide switches, set through AdSdk.
 */
public class SdkConfig {

    /**
     * These flags are plain public statics with no synchronization, so whichever thread writes
     * last wins.
     */
    public static boolean DEBUG = false;
    public static boolean MOCK = false;
    public static boolean USE_STAGING = false;

    private static int sSpeedLimit;

    public static void initialize(Context context, String appId, String appKey) {
        AppInfoProvider.setContext(context);
    }

    public static void setSpeedLimit(int limit) {
        sSpeedLimit = limit;
    }
}
