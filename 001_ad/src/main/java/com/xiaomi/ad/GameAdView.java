/*
 * A transparent FrameLayout that renders a NativeAdInfo. render serializes the ad, has
 * AdViewCreator build a view through "createNativeAdViewForGame" off the main thread, and adds the
 * result full-size. Once the view exists, LocalAdServer events arrive at onEvent as JSON; they are
 * parsed into AdEvent and posted to the AdListener on the main thread while the view is attached.
 * Detaching unregisters the events.
 */
package com.xiaomi.ad;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.xiaomi.ad.common.EventCallback;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;
import com.xiaomi.ad.common.pojo.NativeAdInfo;
import com.xiaomi.ad.internal.common.util.Logger;
import com.xiaomi.ad.internal.connection.LocalAdServer;

import org.json.JSONObject;

public class GameAdView extends FrameLayout implements EventCallback {
    static final String TAG = "NativeAdView";
    
    Handler mUIHandler = new Handler(Looper.getMainLooper());
    /**
     * This starts true so events are not dropped before the first attach; it is cleared on detach.
     */
    public boolean mIsAttached = true;

    private AdListener mAdListener;

    public GameAdView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void render(NativeAdInfo info) {
        // The old ad view is removed at once, while the new one is built asynchronously, so the
        // layout stays empty until onViewCreated runs.
        removeAllViews();

        AdViewCreator creator =
                new AdViewCreator(getContext(), "createNativeAdViewForGame", info.serialize());

        creator.setListener(
                new AdViewCreator.Listener() {
                    @Override
                    public void onViewCreated(View v) {
                        // Event registration happens only once a view has been created; it is
                        // undone by onDetachedFromWindow, not by destroy.
                        LocalAdServer.registerEvent(GameAdView.this, AdEvent.class);

                        v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                                LayoutParams.MATCH_PARENT));
                        addView(v);
                    }

                    // Creation failures are dropped: nothing is added and the AdListener is not
                    // told.
                    @Override
                    public void onError(AdError error) {
                    }
                }).load();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mIsAttached = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mIsAttached = false;
        LocalAdServer.unregisterEvent(this);
    }

    public void destroy() {
        removeAllViews();
    }

    @Override
    public void onEvent(String ad) {
        // Events that arrive while the view is detached are ignored before any parsing.
        if (!mIsAttached) {
            return;
        }

        try {
            Logger.debug(TAG, "onEvent " + ad);

            // The event must be a JSON object that AdEvent.valueOf accepts; anything else is
            // logged and discarded.
            JSONObject object = new JSONObject(ad);
            postAdEvent(AdEvent.valueOf(object));
        } catch (Exception e) {
            Logger.error(TAG, "onEvent", e);
        }
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }
    
    private void postAdEvent(final AdEvent event) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Attachment and listener are checked when the runnable runs, so a detach after
                // posting still suppresses delivery.
                if (mAdListener != null && mIsAttached && event != null) {
                    mAdListener.onAdEvent(event);
                }
            }
        });
    }
}
