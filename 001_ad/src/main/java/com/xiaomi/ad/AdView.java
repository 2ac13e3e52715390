/*
 * A FrameLayout that fetches one ad and hosts the view built for it. requestAd starts an
 * AdConnection, whose results reach mAdServerListener; on success it reports onAdLoaded and has
 * AdViewCreator build a view through the "createAdView" factory, which is added full-size. Once
 * the view exists, LocalAdServer delivers events to onEvent as JSON, which is parsed into an
 * AdEvent and posted to the AdListener. All listener calls run on the main thread and only while
 * the view is attached and a listener is set. finish and skip forward to the created view by
 * reflection.
 */
package com.xiaomi.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.xiaomi.ad.common.EventCallback;
import com.xiaomi.ad.common.api.AdRequest;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;
import com.xiaomi.ad.internal.common.util.Logger;
import com.xiaomi.ad.internal.connection.AdCallback;
import com.xiaomi.ad.internal.connection.AdConnection;
import com.xiaomi.ad.internal.connection.LocalAdServer;

import org.json.JSONObject;

/**
 * View that requests an ad and shows the created ad view.
 */
public class AdView extends FrameLayout implements EventCallback {
    static final String TAG = "AdView";
    
    /**
     * Callbacks from the connection and the creator are posted through this main-looper handler,
     * so the AdListener always runs on the UI thread.
     */
    Handler mUIHandler = new Handler(Looper.getMainLooper());
    /**
     * This starts true so that results arriving before the first attach are not dropped;
     * onDetachedFromWindow clears it.
     */
    public boolean mIsAttached = true;

    private AdRequest mAdRequest;

    private AdListener mAdListener;
    private View mAdView;

    public AdView(Context context) {
        super(context);
    }

    public void requestAd(AdRequest request) {
        mAdRequest = request;
        Logger.debug(TAG,"requestAd");

        // The request is kept in mAdRequest, and the outcome arrives later on mAdServerListener.
        new AdConnection(getContext(), mAdRequest, mAdServerListener).connect();
    }

    private void postAdError(final AdError error) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // The conditions are checked when the runnable runs rather than when it is posted,
                // so a detach in between suppresses the callback.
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

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    private AdCallback mAdServerListener = new AdCallback() {
        @Override
        public void onAdInfo(String ad) {
            // onAdLoaded fires as soon as the ad string arrives, before any view exists, so a
            // later view-creation failure still reaches the listener as onAdError.
            postAdLoaded();

            new AdViewCreator(getContext(), "createAdView",ad).setListener(
                    new AdViewCreator.Listener() {
                        @Override
                        public void onViewCreated(View view) {
                            mAdView = view;
                            // Events are registered only after a view exists, so onEvent gets
                            // nothing before that; the registration is undone in
                            // onDetachedFromWindow.
                            LocalAdServer.registerEvent(AdView.this, AdEvent.class);

                            mAdView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                                    LayoutParams.MATCH_PARENT));
                            addView(mAdView);
                        }

                        @Override
                        public void onError(AdError error) {
                            postAdError(error);
                        }
                    })
            .load();
            
        }

        @Override
        public void onAdError(AdError error) {
            postAdError(error);
        }
    };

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

    public void finish() {
        try{
            if(mAdView != null){
                // The created view's class is looked up at runtime; a missing method or any
                // exception it throws is logged instead of propagated.
                mAdView.getClass().getMethod("finish").invoke(mAdView);
            }

        }catch(Exception e){
            Logger.error(TAG,"finish",e);
        }

    }

    public void skip() {
        try{
            if(mAdView != null){
                mAdView.getClass().getMethod("skip").invoke(mAdView);
            }

        }catch(Exception e){
            Logger.error(TAG,"skip",e);
        }
    }

    @Override
    public void onEvent(String ad) {
        // Events that arrive while the view is detached are dropped.
        if (!mIsAttached) {
            return;
        }

        try {
            Logger.debug(TAG, "onEvent " + ad);

            // The event string must be a JSON object; a parse or conversion failure is logged and
            // the event is discarded.
            JSONObject object = new JSONObject(ad);
            postAdEvent(AdEvent.valueOf(object));
        } catch (Exception e) {
            Logger.error(TAG, "onEvent", e);
        }
    }
}
