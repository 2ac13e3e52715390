/*
 * Maps public log levels to android.util.Log constants, so value() can go straight into
 * Logger.setLogLevel.
 */
package com.xiaomi.ad.internal.common;

import android.util.Log;

/**
 * Levels for AdSdk.setLogLevel, valued in Logger's scale.
 */
public enum LogLevel {
    DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR);

    private int mValue;

    LogLevel(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }
}
