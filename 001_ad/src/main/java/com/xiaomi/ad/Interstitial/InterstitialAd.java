/*
 * Fetches one interstitial ad from the shared AdCache, renders it into a NativeAdView and shows
 * that view full screen in a PopupLayout over an anchor view. requestAd resets the per-request
 * state and asks the cache for one ad. mNativeAdNetworkListener receives the result, and
 * buildViewAsync renders the first entry. The view's onViewCreated callback marks the ad ready,
 * after which show can display it once. mIsRunning blocks overlapping requests until the view is
 * created or an error is reported. Every callback to the caller goes through mAdListenerImpl.
 */
package com.xiaomi.ad.Interstitial;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.xiaomi.ad.AdInfoResponse;
import com.xiaomi.ad.AdListener;
import com.xiaomi.ad.AdListenerImpl;
import com.xiaomi.ad.NativeAdNetworkListener;
import com.xiaomi.ad.NativeAdView;
import com.xiaomi.ad.cache.AdCache;
import com.xiaomi.ad.cache.CachedAdInfoListener;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;
import com.xiaomi.ad.common.pojo.AdType;
import com.xiaomi.ad.common.pojo.NativeAdInfo;
import com.xiaomi.ad.internal.common.util.Logger;
import com.xiaomi.ad.internal.popup.PopupLayout;

import java.util.List;

/**
 * Interstitial ad, ad is fill window.
 *
 */
public class InterstitialAd {

    private static final String TAG = InterstitialAd.class.getSimpleName();

    private Context mContext;
    /**
     * The popup is shown over this view; the Activity constructor uses the window's decor view.
     */
    private View mAnchor;
    /**
     * A new popup is created on each show; handleEvent cancels it on a skip event.
     */
    private PopupLayout mViewContainer;

    /**
     * Replaced by reset on every request, so each request renders into a fresh view.
     */
    private NativeAdView mInterstitialAdView;

    private AdListenerImpl mAdListenerImpl;

    // state of the current ad; all are reset in every request.
    private boolean mIsReady;
    /**
     * Set to true by reset. requestAd throws while it is true.
     */
    private boolean mIsRunning;
    /**
     * Filled in buildViewAsync from the cache, and sent with the skip event reported on dismiss.
     */
    private NativeAdInfo mAdInfo;
    /**
     * Set by handleEvent from each event's type, so a later non-skip event clears it again.
     */
    private boolean mSkipped;

    private AdCache mAdCache;

    /**
     * Marks the object as running at once, so a second requestAd made while this one is pending
     * throws. A new AdListenerImpl wraps the listener given for this request.
     */
    private void reset(AdListener listener) {
        mIsReady = false;
        mIsRunning = true;
        mAdInfo = null;
        mSkipped = false;
        mInterstitialAdView = new NativeAdView(mContext, AdType.AD_INTERSTITIAL);
        mAdListenerImpl = new AdListenerImpl(listener);
    }

    /**
     * Shared by both constructors. The cache comes from AdCache.getInstance with the given
     * context.
     */
    private void init(Context context, View anchor) {
        mContext = context;
        mAnchor = anchor;
        mAdCache = AdCache.getInstance(context);
    }

    /**
     * A null activity throws NullPointerException here, before init runs.
     */
    public InterstitialAd(Context context, Activity anchor) {
        init(context, anchor.getWindow().getDecorView());
    }

    public InterstitialAd(Context context, View anchor) {
        init(context, anchor);
    }

    /**
     * check if ad is fetched and fill.
     */
    public boolean isReady() {
        return mIsReady;
    }

    /**
     * if ad is ready, show it.
     */
    public void show() throws Exception {
        // Both checks run before any popup is built, so a failed check leaves mIsReady unchanged.
        if (mAnchor == null)  throw new Exception("InterstitialAd don't have an anchor!");
        if (!mIsReady) throw new Exception("ad is not ready!");

        try {
            // The popup fills its parent and a touch outside it does not dismiss it.
            mViewContainer = new PopupLayout(mContext);
            mViewContainer.setHeight(LayoutParams.MATCH_PARENT);
            mViewContainer.setWidth(LayoutParams.MATCH_PARENT);
            mViewContainer.setDismissOnTouchOutside(false);
            mViewContainer.setContentView(mInterstitialAdView);

            mViewContainer.showAtLocation(mAnchor, Gravity.CENTER, 0, 0);

            mViewContainer.setPopupListener(new PopupLayout.OnPopupListener() {
                @Override
                public void onShow(PopupLayout view) {

                }

                @Override
                public void onDismiss(PopupLayout view) {
                    // A dismiss is reported as a skip event unless the last event seen was already
                    // a skip, so the caller never gets it twice.
                    if (!mSkipped) {
                        mAdListenerImpl.onAdEvent(new AdEvent(AdEvent.TYPE_SKIP, mAdInfo));
                    }
                }
            });
        } catch (Exception e) {
            Logger.error(TAG, "show e : ", e);
            throw e;
        } finally {
            // Runs on success and on failure, so a ready ad can be shown at most once; show fails
            // again until another request completes.
            mIsReady = false;
        }
    }

    /**
     * request an ad, if success, the callback return, and ad will be ready.
     */
    public void requestAd(String adPositionId, AdListener adListener) throws Exception {
        Logger.error(TAG, "request ad in ");
        // mIsRunning stays true from reset until the render succeeds or an error is reported.
        if (!mIsRunning) {
            reset(adListener);
            // Asks the cache for exactly one interstitial ad. Both cache callbacks forward to
            // mNativeAdNetworkListener.
            mAdCache.getCachedAdInfo(adPositionId, AdType.AD_INTERSTITIAL, 1, new CachedAdInfoListener() {
                @Override
                public void onGetCachedAdInfoError(AdError error) {
                    mNativeAdNetworkListener.onNativeInfoFail(error);
                }

                @Override
                public void onGetCachedAdInfoReturn(List<AdInfoResponse> ad) {
                    mNativeAdNetworkListener.onNativeInfoSuccess(ad);
                }
            });
        } else {
            throw new Exception("There is a task running, please wait.");
        }
    }

    /**
     * Turns cache results into rendering. A failure goes to the caller and frees the object for
     * another request; a success renders the first ad.
     */
    private NativeAdNetworkListener mNativeAdNetworkListener = new NativeAdNetworkListener() {

        @Override
        public void onNativeInfoFail(AdError errCode) {
            Logger.error(TAG, "onNativeInfoFail in");
            mAdListenerImpl.onAdError(errCode);
            // Cleared only after the caller is notified, so a requestAd made from inside that
            // onAdError still sees a running task and throws.
            mIsRunning = false;
        }

        @Override
        public void onNativeInfoSuccess(List<AdInfoResponse> adBeans) {
            Logger.error(TAG, "onAdInfoRequestFinish");
            // Only the first entry is used, matching the count of 1 asked for in requestAd.
            final AdInfoResponse adinfo = adBeans.get(0);
            buildViewAsync(adinfo);
        }

    };

    /**
     * Runs before each view event is passed on to the caller. It records whether the latest event
     * was a skip and closes the popup when it is.
     */
    private void handleEvent(AdEvent event) {
        try {
            mSkipped = event.mType == AdEvent.TYPE_SKIP;
            // a skip event closes the ad window.
            if (event.mType == AdEvent.TYPE_SKIP &&
                    mViewContainer != null &&
                    mViewContainer.isShowing()) {
                // mSkipped is already true here, so if cancelling leads to onDismiss, no second
                // skip is reported.
                mViewContainer.cancel();
            }
        } catch (Exception e) {
            Logger.error(TAG, "handleEvent e : ",e);
        }
    }

    /**
     * Wires the view's callbacks into this object's state, then converts the cached response to a
     * NativeAdInfo and renders it.
     */
    private void buildViewAsync(final AdInfoResponse response) {
        try {
            Logger.error(TAG, "buildViewAsync in ");
            AdListener  adListener = new AdListener() {

                @Override
                public void onAdError(AdError error) {
                    Logger.info(TAG, "UI error found ! onAdInfoRequestError : " + error);
                    // Cleared before the caller is told, so unlike the cache-failure path,
                    // requestAd can be called again from inside this onAdError.
                    mIsRunning = false;
                    // Clears any partial content from the failed render.
                    mInterstitialAdView.removeAllViews();
                    mAdListenerImpl.onAdError(error);
                }

                @Override
                public void onAdLoaded() {
                    mAdListenerImpl.onAdLoaded();
                }

                @Override
                public void onViewCreated(View view) {
                    Logger.error(TAG, "onViewCreated in");
                    mIsReady = true;
                    mIsRunning = false;
                    // Passes null rather than the created view; the caller displays the ad through
                    // show().
                    mAdListenerImpl.onViewCreated(null);
                }

                @Override
                public void onAdEvent(AdEvent event) {
                    handleEvent(event);
                    mAdListenerImpl.onAdEvent(event);
                }

            };
            // The listener is set before render, so callbacks fired during render are received.
            mInterstitialAdView.setAdListener(adListener);

            mAdInfo = mAdCache.getNativeAdInfo(response);
            mInterstitialAdView.render(mAdInfo);
        } catch (Exception e) {
            Logger.error(TAG, "buildViewAsync e : ", e);
            // A failure in conversion or rendering frees the object for another request and is
            // reported as ERROR_UNKNOWN.
            mIsRunning = false;
            mAdListenerImpl.onAdError(AdError.ERROR_UNKNOWN);
        }
    }
}
