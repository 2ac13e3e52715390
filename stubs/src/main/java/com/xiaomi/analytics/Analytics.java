// Stand-in for the analytics SDK's entry point (com.xiaomi.analytics), which can't be had here.
package com.xiaomi.analytics;

import android.content.Context;

public class Analytics {
    private static Analytics sInstance;

    private boolean mDontUseSystemAnalytics;

    public static synchronized Analytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Analytics();
        }
        return sInstance;
    }

    public void setDontUseSystemAnalytics(boolean dontUse) {
        mDontUseSystemAnalytics = dontUse;
    }

    public Tracker getTracker(String configKey) {
        return new Tracker(configKey);
    }
}
