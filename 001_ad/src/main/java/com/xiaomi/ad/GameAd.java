/*
 * Loads one native game ad and shows it in a GameAdView. requestAd asks NativeAd for a single ad,
 * and mNativeAdListener stores the first result and reports onAdLoaded; show then adds the view to
 * a container and renders the stored ad. Events from the view pass through mGameAdViewListener:
 * onGameAdEvent closes the view on the main thread (and for a download event starts
 * AppDownloader), and the event is also forwarded to the app's AdListener. Calling show before
 * onAdLoaded only logs.
 */
package com.xiaomi.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.ad.app.AppDownloader;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;
import com.xiaomi.ad.common.pojo.NativeAdInfo;
import com.xiaomi.ad.internal.common.util.Logger;
import com.xiaomi.ad.internal.popup.PopupLayout;

import java.util.List;

/**
 * GameAd to show common game advertisement.
 */
public class GameAd implements IAd {
    public static final String TAG = "GameAd";

    NativeAd mNativeAd;
    private Context mContext;
    private AdListener mAdListener;
    
    private NativeAdInfo mAdInfo = null;
    // The ad last rendered by show, which a download event refers to.
    private NativeAdInfo mShownAdInfo = null;
    private GameAdView mAdView;
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    private ViewGroup mContainer = null;

    public GameAd(Context context) {
        mContext = context;

        mNativeAd = new NativeAd(mContext);
        mAdView = new GameAdView(mContext);
        mAdView.setAdListener(mGameAdViewListener);
    }

    public void requestAd(String appSlot) {
        mNativeAd.setNativeAdListener(mNativeAdListener);
        // Only one ad is requested, and only the first entry of the returned list is used.
        mNativeAd.requestAd(appSlot, 1, true); //hardcode
    }

    public GameAd setAdListener(AdListener adListener) {
        mAdListener = adListener;
        return this;
    }
    
    private NativeAd.NativeAdListener mNativeAdListener = new NativeAd.NativeAdListener() {
        @Override
        public void onNativeAd(List<NativeAdInfo> adList) {
            // Each new response replaces the stored ad, so the next show renders the most recent
            // one.
            mAdInfo = adList.get(0);
            if (mAdListener != null) {
                mAdListener.onAdLoaded();
            }
        }
        @Override
        public void onAdError(AdError error) {
            if (mAdListener != null) {
                mAdListener.onAdError(error);
            }
        }
    };

    public void show(ViewGroup container) {
        mContainer = container;
        if (mAdInfo == null) {
            Logger.info(TAG,"GameAd ad is not ready");
        }

        if (mAdInfo != null) {
            // The view is added only when it has no parent, so a repeated show re-renders in place
            // instead of adding the view a second time.
            if (mAdView.getParent() == null && container != null) {
                container.addView(mAdView);
            }
            // This snapshot lets a download event use the ad that is actually on screen, even if
            // mAdInfo is replaced afterwards.
            mShownAdInfo = mAdInfo;
            mAdView.render(mAdInfo);
        }
    }
    
    /**
     * Internal listener for GameAdView: the loaded callback is ignored and errors are only logged,
     * so only events reach the app.
     */
    private AdListener mGameAdViewListener = new AdListener() {
        @Override
        public void onAdLoaded() {
        }
        @Override
        public void onAdEvent(AdEvent event) {
            // The close and download work is only posted here, so the app's listener sees the
            // event before the view is removed.
            onGameAdEvent(event);
            if (mAdListener != null) {
                mAdListener.onAdEvent(event);
            }
        }
        @Override
        public void onAdError(AdError error) {
            Logger.warn(TAG, "onAdError : " + error);
        }
    };
    
    private void onGameAdEvent(final AdEvent event) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Click, skip and finish only close the ad. An app download event also starts a
                // download of the shown ad's package.
                switch (event.mType) {
                    case AdEvent.TYPE_CLICK:
                    case AdEvent.TYPE_SKIP:
                    case AdEvent.TYPE_FINISH:
                        removeAdView();
                        break;
                    // The package name and URL come from mShownAdInfo, which show set.
                    case AdEvent.TYPE_APP_START_DOWNLOAD:
                        AppDownloader downloader = new AppDownloader(mContext, mShownAdInfo.getPackageName(), mShownAdInfo.getDownloadUrl());
                        downloader.start();
                        removeAdView();
                        break;
                    default:
                        break;
                }
            }
        });
    }
    
    private void removeAdView() {
        // Children are cleared first, then the view is detached from the container; failures such
        // as a null container are printed rather than thrown.
        try {
            mAdView.removeAllViews();
            mContainer.removeView(mAdView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void showAsPopup(View parent) {
        try {
            // This renders the stored ad into a centered PopupLayout anchored at the parent's
            // window instead of a container, and does nothing without a loaded ad.
            if (mAdInfo != null) {
                mAdView.render(mAdInfo);
                new PopupLayout(mContext).setContentView(mAdView).showAtLocation(parent, Gravity.CENTER, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Preload NativeAd Common Game Ad. */
    public static void preload(Context context, String appSlot) {
        // The instance is neither returned nor kept and has no AdListener, so only the request is
        // issued and the caller gets no callback.
        GameAd gameAd = new GameAd(context);
        gameAd.requestAd(appSlot);
    }
}
