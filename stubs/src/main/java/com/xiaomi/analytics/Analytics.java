// Stand-in for the analytics SDK's entry point (com.xiaomi.analytics), which can't be had here.
package com.xiaomi.analytics;

import android.content.Context;
import android.util.Log;

public class Analytics {
    private static Analytics sInstance;

    public static synchronized Analytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Analytics();
        }
        return sInstance;
    }

    /**
     * The stand-in has no system analytics to use; it logs the setting.
     */
    public void setDontUseSystemAnalytics(boolean dontUse) {
        Log.i(Tracker.TAG, "setDontUseSystemAnalytics " + dontUse);
    }

    public Tracker getTracker(String configKey) {
        return new Tracker(configKey);
    }
}
