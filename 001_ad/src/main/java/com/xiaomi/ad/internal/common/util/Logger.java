/*
 * Provides static log methods that forward to android.util.Log only when the message's level is at
 * or above sLevel. The error variants without a level check, errorException and logException, all
 * go through error(tag, msg, t).
 */
package com.xiaomi.ad.internal.common.util;

import android.util.Log;

/**
 * The SDK's log: writes through android.util.Log and drops what is below the set level, which
 * uses Log's scale (Log.DEBUG to Log.ERROR).
 */
public class Logger {

    /**
     * Starts at Log.INFO (4), so debug messages (3) are dropped until setDebugOn or setLogLevel
     * lowers the level.
     */
    private static int sLevel = Log.INFO;

    public static void setLogLevel(int level) {
        sLevel = level;
    }

    public static void setDebugOn() {
        sLevel = Log.DEBUG;
    }

    /**
     * With sLevel set to Log.ERROR (6), warn at Log.WARN (5) fails 5 >= 6 and is dropped, while
     * error (6) passes.
     */
    private static boolean isLoggable(int level) {
        return level >= sLevel;
    }

    public static void debug(String tag, String msg) {
        if (isLoggable(Log.DEBUG)) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (isLoggable(Log.INFO)) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (isLoggable(Log.WARN)) {
            Log.w(tag, msg);
        }
    }

    public static void warnException(String tag, String msg, Throwable t) {
        if (isLoggable(Log.WARN)) {
            Log.w(tag, msg, t);
        }
    }

    public static void error(String tag, String msg) {
        if (isLoggable(Log.ERROR)) {
            Log.e(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable t) {
        if (isLoggable(Log.ERROR)) {
            Log.e(tag, msg, t);
        }
    }

    public static void errorException(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void logException(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }
}
