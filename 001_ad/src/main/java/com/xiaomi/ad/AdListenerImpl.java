/*
 * Wraps an optional AdListener and forwards each of its four callbacks to it. When no delegate is
 * set, the call does nothing. An exception thrown by the delegate is logged and not rethrown. The
 * ad classes send every caller-facing callback through this wrapper, so a failing client listener
 * cannot break out of their own callback code.
 */
package com.xiaomi.ad;

import android.view.View;

import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;
import com.xiaomi.ad.internal.common.util.Logger;

public class AdListenerImpl implements AdListener {

    private static final String TAG = "AdListenerImpl";
    /**
     * May be null. It is read at each callback, so setAdListener takes effect from the next call
     * on.
     */
    AdListener mAdListener;

    public AdListenerImpl(AdListener adListener) {
        mAdListener = adListener;
    }

    /**
     * Starts with no delegate, so every callback is a no-op until setAdListener is called.
     */
    public AdListenerImpl() {
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    @Override
    public void onAdError(AdError error) {
        // Only Exception is caught; an Error thrown by the delegate still propagates.
        try {
            if (mAdListener != null) {
                mAdListener.onAdError(error);
            }
        } catch (Exception e) {
            Logger.error(TAG, "onAdError e : ", e);
        }
    }

    @Override
    public void onAdEvent(AdEvent event) {
        try {
            if (mAdListener != null) {
                mAdListener.onAdEvent(event);
            }
        } catch (Exception e) {
            Logger.error(TAG, "onAdEvent e : ", e);
        }
    }

    @Override
    public void onAdLoaded() {
        try {
            if (mAdListener != null) {
                mAdListener.onAdLoaded();
            }
        } catch (Exception e) {
            Logger.error(TAG, "onAdLoaded e : ", e);
        }
    }

    @Override
    public void onViewCreated(View v) {
        try {
            if (mAdListener != null) {
                mAdListener.onViewCreated(v);
            }
        } catch (Exception e) {
            Logger.error(TAG, "onViewCreated e : ", e);
        }
    }

}
