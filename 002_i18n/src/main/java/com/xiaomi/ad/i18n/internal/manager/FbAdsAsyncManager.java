/*
 * Loads Facebook native ads on request and reports each outcome straight to the caller's listener
 * instead of caching it. loadNativeAds records the caller's NativeAdsListener for the placement
 * and logs a request event. It then posts to the main looper, where a new NativeAd is created with
 * the placement's shared MiFBNativeAdsListener and started. That callback either maps a load error
 * to the SDK's own error code, or parses the ad, rejects it if the blocker flags it, stamps its
 * times and slot, stores it in mRetrievedAds and hands it over. mRetrievedAds then serves
 * trackImpression and untrack, while mDeliveredAds answers isFbAsyncAds by ad id.
 */
package com.xiaomi.ad.i18n.internal.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.xiaomi.ad.i18n.internal.utils.AdsBlocker;
import com.xiaomi.ad.i18n.internal.utils.Utils;
import com.xiaomi.ad.i18n.sdk.NativeAdItem;
import com.xiaomi.ad.i18n.sdk.NativeAdsListener;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.CustomAction;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class FbAdsAsyncManager {
    private Context mContext;
    /**
     * One callback per placement, created on the first load and reused by every later NativeAd for
     * that placement.
     */
    Map<String, MiFBNativeAdsListener> mPlaceIdToListener = new Hashtable<>();
    /**
     * Ad id to NativeAd for ads actually handed to a caller. An id's presence is what isFbAsyncAds
     * tests, and pruning in onAdLoaded removes the ids of expired ads.
     */
    Map<Long, NativeAd> mDeliveredAds;
    /**
     * Every accepted ad, keyed by its parsed item. Lookups depend on NativeAdItem's equals and
     * hashCode.
     */
    Map<NativeAdItem, NativeAd> mRetrievedAds;
    /**
     * The caller's listener for each placement. A later loadNativeAds for the same placement
     * replaces it, so the result of an earlier load still in flight goes to the newest listener.
     */
    Map<String, NativeAdsListener> mPlaceIdToNativeAdListener = new Hashtable<>();
    /**
     * Bound to the main looper, so each NativeAd is created and loaded on the main thread whatever
     * thread calls loadNativeAds.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Ad lifetime: 3600 * 1000 = 3,600,000 ms, one hour from retrieval.
     */
    private long mExpireTime = 3600 * 1000;
    private AdsBlocker adsBlocker;
    private Analytics analytics;

    public FbAdsAsyncManager(Context context, AdsBlocker adsBlocker) {
        mContext = context;
        mDeliveredAds = new HashMap<>();
        mRetrievedAds = new HashMap<>();
        this.adsBlocker = adsBlocker;
        this.analytics = Analytics.getInstance(context);
    }

    /**
     * The outcome arrives later through onAdsLoadSucceed or onAdsLoadFailed on the listener given
     * here. The listener is stored before the load is posted, so it is in place when the callback
     * fires.
     */
    public void loadNativeAds(final String placementId, NativeAdsListener nativeAdsListener) {
        mPlaceIdToNativeAdListener.put(placementId, nativeAdsListener);
        // Request event "fba", tagged with the host package and the slot id looked up for this
        // placement.
        analytics.getTracker("systemadsolution_i18n")
            .track(new CustomAction()
                .addParam("fba", 1)
                .addParam("pn", mContext.getPackageName())
                .addParam("si", AdsSlotManager.getInstance().getSlotId(placementId)));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // A fresh NativeAd per request; only the listener object is shared between
                // requests for one placement.
                NativeAd nativeAd = new NativeAd(mContext, placementId);
                MiFBNativeAdsListener listener = mPlaceIdToListener.get(placementId);
                if (listener == null) {
                    listener = new MiFBNativeAdsListener(placementId);
                    mPlaceIdToListener.put(placementId, listener);
                }
                nativeAd.setAdListener(listener);
                nativeAd.loadAd();
            }
        });
    }

    /**
     * True only for ids stored at delivery that have not since been pruned as expired.
     */
    public boolean isFbAsyncAds(long adId) {
        return mDeliveredAds.containsKey(adId);
    }

    /**
     * Registers the view with the ad that produced this item so the Facebook SDK can track
     * impressions and clicks on it. Items not held in mRetrievedAds, including pruned ones, are
     * ignored.
     */
    public void trackImpression(NativeAdItem nativeAdItem, View v) {
        NativeAd nativeAd = mRetrievedAds.get(nativeAdItem);
        if (nativeAd != null) {
            nativeAd.registerViewForInteraction(v);
        }
    }

    /**
     * Reverses trackImpression by unregistering the view attached to the item's ad; unknown items
     * are ignored.
     */
    public void untrack(NativeAdItem nativeAdItem, View v) {
        NativeAd nativeAd = mRetrievedAds.get(nativeAdItem);
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }
    }

    /**
     * Receives load results for one placement and routes them to whichever caller listener is
     * registered for it when the callback fires.
     */
    class MiFBNativeAdsListener implements AdListener {

        private String placementId;

        public MiFBNativeAdsListener(String placementId) {
            this.placementId = placementId;
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // With no caller listener registered the error is dropped, and no failure event is
            // logged.
            if (mPlaceIdToNativeAdListener.containsKey(placementId)) {
                com.xiaomi.ad.i18n.sdk.AdError.AdErrorCode errorCode;
                // The five known Facebook codes map one to one; any other code becomes
                // UNKNOWN_ERROR.
                switch (adError.getErrorCode()) {
                    case com.facebook.ads.AdError.SERVER_ERROR_CODE:
                        errorCode = com.xiaomi.ad.i18n.sdk.AdError.AdErrorCode.SERVER_ERROR;
                        break;
                    case com.facebook.ads.AdError.NETWORK_ERROR_CODE:
                        errorCode = com.xiaomi.ad.i18n.sdk.AdError.AdErrorCode.NETWORK_ERROR;
                        break;
                    case com.facebook.ads.AdError.NO_FILL_ERROR_CODE:
                        errorCode = com.xiaomi.ad.i18n.sdk.AdError.AdErrorCode.NO_FILL_ERROR;
                        break;
                    case com.facebook.ads.AdError.INTERNAL_ERROR_CODE:
                        errorCode = com.xiaomi.ad.i18n.sdk.AdError.AdErrorCode.INTERNAL_ERROR;
                        break;
                    case com.facebook.ads.AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE:
                        errorCode = com.xiaomi.ad.i18n.sdk.AdError.AdErrorCode.LOAD_TOO_FREQUENTLY_ERROR;
                        break;
                    default:
                        errorCode = com.xiaomi.ad.i18n.sdk.AdError.AdErrorCode.UNKNOWN_ERROR;
                }
                mPlaceIdToNativeAdListener.get(placementId).onAdsLoadFailed(new com.xiaomi.ad.i18n.sdk.AdError(errorCode));

                // Failure event "fba-rf" carries the SDK error code chosen above, not the Facebook
                // one.
                analytics.getTracker("systemadsolution_i18n")
                    .track(new CustomAction()
                        .addParam("fba-rf", 1)
                        .addParam("pn", mContext.getPackageName())
                        .addParam("si", AdsSlotManager.getInstance().getSlotId(placementId))
                        .addParam("err", errorCode.getErrorCode()));
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // A non-native ad is only logged, and the caller listener hears nothing.
            if (ad instanceof NativeAd) {
                Log.d("MiAdsSdk_i18n", "Fb native ad async LoadSucceed! \t" + android.os.Process.myTid());
                NativeAd nativeAd = (NativeAd) ad;
                // A null item means parsing failed. That path logs "fba-pe" and also leaves the
                // caller without a callback.
                NativeAdItem nativeAdItem = Utils.parseAds(nativeAd);
                long slotId = AdsSlotManager.getInstance().getSlotId(placementId);
                // Success event "fba-rs" is logged on receipt, before the blocker check, so it
                // also counts ads that are later rejected or fail to parse.
                analytics.getTracker("systemadsolution_i18n")
                    .track(new CustomAction()
                        .addParam("fba-rs", 1)
                        .addParam("pn", mContext.getPackageName())
                        .addParam("si", slotId));
                if (nativeAdItem != null) {
                    // A blocked ad is reported as AD_BLOCKED_ERROR and is neither stored nor
                    // retried.
                    if (adsBlocker.isAdsBlocked(nativeAdItem)) {
                        Log.d("MiAdsSdk_i18n", "Ads retrieved successfully but blocked by us!");
                        if (mPlaceIdToNativeAdListener.containsKey(placementId)) {
                            mPlaceIdToNativeAdListener.get(placementId).onAdsLoadFailed(
                                    new com.xiaomi.ad.i18n.sdk.AdError(com.xiaomi.ad.i18n.sdk.AdError.AdErrorCode.AD_BLOCKED_ERROR));
                        }
                    } else {
                        long currentTime = System.currentTimeMillis();
                        // Example: an ad retrieved at 1,000,000 ms expires at 4,600,000 ms.
                        nativeAdItem.setExpireTime(currentTime + mExpireTime);
                        nativeAdItem.setAdsRetrievedTime(currentTime);
                        nativeAdItem.setSlotId(slotId);
                        // Ads whose items have expired are destroyed and dropped, so the maps
                        // hold only live ads.
                        Iterator<Map.Entry<NativeAdItem, NativeAd>> retrieved = mRetrievedAds.entrySet().iterator();
                        // This pruning runs only when an unblocked ad arrives, so expired ads stay
                        // held until the next successful load. Removal goes through the iterator,
                        // because removing from mRetrievedAds directly inside this loop can throw
                        // ConcurrentModificationException.
                        while (retrieved.hasNext()) {
                            Map.Entry<NativeAdItem, NativeAd> entry = retrieved.next();
                            if (entry.getKey().isExpired()) {
                                // Dropping the id first stops isFbAsyncAds from reporting an ad
                                // that is about to be destroyed.
                                mDeliveredAds.remove(entry.getKey().getAdId());
                                entry.getValue().destroy();
                                retrieved.remove();
                            }
                        }
                        // The ad is stored before the listener check, so it is held, and later
                        // pruned, even when no caller is registered. Only a delivered ad gets its
                        // id into mDeliveredAds.
                        mRetrievedAds.put(nativeAdItem, nativeAd);
                        if (mPlaceIdToNativeAdListener.containsKey(placementId)) {
                            // The id goes in before onAdsLoadSucceed, so isFbAsyncAds already
                            // answers true inside the caller's callback.
                            mDeliveredAds.put(nativeAdItem.getAdId(), nativeAd);
                            mPlaceIdToNativeAdListener.get(placementId).onAdsLoadSucceed(nativeAdItem);
                        }
                    }
                } else {
                    Log.e("MiAdsSdk_i18n", "Parse FbAds failed!");
                    analytics.getTracker("systemadsolution_i18n")
                        .track(new CustomAction()
                            .addParam("fba-pe", 1)
                            .addParam("pn", mContext.getPackageName())
                            .addParam("si", slotId));
                }
            } else {
                Log.e("MiAdsSdk_i18n", "Ads type is not NativeAd! please check!");
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            Log.d("MiAdsSdk_i18n", "FB Ads clicked!");
        }
    }

}
