// Stand-in for the InMobi SDK (com.inmobi), which can't be had here.
package com.inmobi.sdk;

import android.content.Context;
import android.util.Log;

public class InMobiSdk {
    private static final String TAG = "InMobi";

    public enum LogLevel {
        NONE, ERROR, DEBUG
    }

    /**
     * Only logs the account id, whereas InMobi's init starts its SDK for that account.
     */
    public static void init(Context context, String accountId) {
        Log.i(TAG, "init " + accountId);
    }

    public static void setLogLevel(LogLevel level) {
        Log.i(TAG, "setLogLevel " + level);
    }
}
