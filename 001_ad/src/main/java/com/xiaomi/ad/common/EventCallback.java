/*
 * Declares a callback that receives ad server events as JSON strings.
 */
package com.xiaomi.ad.common;

/**
 * Receives the ad server module's events as AdEvent JSON.
 */
public interface EventCallback {
    void onEvent(String json);
}
