/*
 * A frame layout that shows a natively built ad view and turns the ad's JSON event messages into
 * listener calls on the main thread. render clears old children and asks an AdViewCreator for a
 * view made from the serialized ad info. When the view arrives it fills the frame, and this object
 * registers with LocalAdServer for AdEvent messages, which then arrive in onEvent. Detaching from
 * a window clears mIsAttached and unregisters. Every posted callback checks that flag, so nothing
 * reaches the listener while the view is detached.
 */
package com.xiaomi.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xiaomi.ad.common.EventCallback;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;
import com.xiaomi.ad.common.pojo.NativeAdInfo;
import com.xiaomi.ad.internal.common.util.Logger;
import com.xiaomi.ad.internal.connection.LocalAdServer;

import org.json.JSONObject;

public class NativeAdView extends FrameLayout implements EventCallback {
    /**
     * Starts true, so events delivered before the first attach are still passed on.
     */
    public boolean mIsAttached = true;
    AdListener mAdListener;
    Handler mUIHandler = new Handler(Looper.getMainLooper());
    final static String TAG = "NativeAdView";

    public NativeAdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void render(NativeAdInfo adInfo) {
        removeAllViews();
        AdViewCreator viewCreator=new AdViewCreator(getContext(), "createNativeAdView", adInfo.serialize());
        viewCreator.setListener(new AdViewCreator.Listener() {
            @Override
            public void onViewCreated(View view) {
                ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(params);
                // Registration happens only once a view has been created; the error path never
                // registers.
                LocalAdServer.registerEvent(NativeAdView.this, AdEvent.class);
                addView(view);
            }

            @Override
            public void onError(AdError error) {
                postAdError(error);
            }
        }).load();
    }

    public void destroy() {
        removeAllViews();
    }

    private void postAdError(final AdError error) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // The flag is read when the task runs, not when it is posted, so a detach in
                // between drops the call.
                if (mAdListener != null && mIsAttached && error != null) {
                    mAdListener.onAdError(error);
                }
            }
        });
    }

    private void postAdEvent(final AdEvent event) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null && mIsAttached && event != null) {
                    mAdListener.onAdEvent(event);
                }
            }
        });
    }

    private void postAdLoaded() {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null && mIsAttached) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    @Override
    public void onEvent(String json) {
        // Messages that arrive after a detach are dropped before parsing.
        if (!mIsAttached) {
            return;
        }
        try {
            Logger.debug(TAG, "onEvent " + json);
            // Malformed input is logged and ignored.
            JSONObject object = new JSONObject(json);
            AdEvent event = AdEvent.valueOf(object);
            postAdEvent(event);
        } catch (Exception e) {
            Logger.warnException(TAG, "onEvent", e);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the flag before unregistering also stops tasks that are already posted but not
        // yet run.
        mIsAttached = false;
        LocalAdServer.unregisterEvent(this);
    }
}
