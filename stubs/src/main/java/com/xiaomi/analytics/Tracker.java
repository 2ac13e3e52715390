// Stand-in for the analytics SDK's Tracker (com.xiaomi.analytics), which can't be had here.
package com.xiaomi.analytics;

import android.util.Log;

/**
 * Tracks actions under one config key. The stand-in sends nothing: each tracked action is
 * written to the log (tag "Analytics") with its parameters.
 */
public class Tracker {
    public static final String TAG = "Analytics";

    private final String mConfigKey;

    Tracker(String configKey) {
        mConfigKey = configKey;
    }

    public void track(Action action) {
        track(null, action);
    }

    public void track(String packageName, Action action) {
        Log.i(TAG, mConfigKey + " " + packageName + " " + action);
    }
}
