// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which can't be had here.
package com.facebook.ads;

import android.util.Log;

public class AdSettings {

    /**
     * Only logs, unlike the Audience Network, which then serves test ads to that device.
     */
    public static void addTestDevice(String deviceIdHash) {
        Log.i(NativeAd.TAG, "addTestDevice " + deviceIdHash);
    }
}
