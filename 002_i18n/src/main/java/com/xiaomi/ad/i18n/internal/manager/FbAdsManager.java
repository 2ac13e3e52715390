/*
 * Keeps a per-placement cache of Facebook native ads that are loaded ahead of time and handed out
 * later on request. load registers one listener per placement and starts num AsyncTasks; each task
 * only posts the actual NativeAd creation and load to the main looper. On success the listener
 * parses and blocker-checks the ad, stamps its lifetime and slot, and files it in mRetrievedAds
 * and in the inherited mCachedAds under the placement, keyed by retrieval time. getNativeAds takes
 * an item through the inherited get, records it in mDeliveredAds and calls the inherited expire.
 * Blocked ads and most load errors trigger a single reload.
 */
package com.xiaomi.ad.i18n.internal.manager;

import android.content.Context;
import android.os.AsyncTask;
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

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

public class FbAdsManager extends AdsCacheManager<String, NativeAdItem> {

    private Context mContext;
    /**
     * Created once per placement by load and never replaced, so every NativeAd for a placement
     * reports to the same listener.
     */
    Map<String, MiFBNativeAdsListener> mPlaceIdToListener = new Hashtable<>();
    /**
     * Ad id to NativeAd for items returned by getNativeAds; isFbAds tests membership here.
     */
    Map<Long, NativeAd> mDeliveredAds;
    /**
     * Every accepted NativeAd, keyed by its parsed item and added on load. Used to register and
     * unregister views.
     */
    Map<NativeAdItem, NativeAd> mRetrievedAds;
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One hour in ms (3600 * 1000). It sets each item's expiry and is passed to expire on every
     * cache hit.
     */
    private long expireTime = 3600 * 1000;
    private AdsBlocker adsBlocker;

    public FbAdsManager(Context context, AdsBlocker adsBlocker) {
        super(1);
        this.mContext = context;
        this.mDeliveredAds = new HashMap<>();
        this.mRetrievedAds = new HashMap<>();
        this.adsBlocker = adsBlocker;
    }

    /**
     * Starts num new loads for the placement; a num of zero or less only registers the listener.
     * The listener goes into the map before any task runs, because the posted runnable reads it
     * from there.
     */
    @Override
    public void load(String placementId, int num) {
        if (!mPlaceIdToListener.containsKey(placementId)) {
            mPlaceIdToListener.put(placementId, new MiFBNativeAdsListener(placementId));
        }

        for (int i = 0; i < num; i ++) {
            new FBAdsLoadTask().execute(placementId);
        }
    }

    class FBAdsLoadTask extends AsyncTask<String, Void, Void> {

        /**
         * Runs on a background thread but only posts the work: the NativeAd is built and loaded on
         * the main looper, and this method returns at once.
         */
        @Override
        protected Void doInBackground(final String... args) {
            final String placementId = args[0];

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    NativeAd nativeAd = new NativeAd(mContext, placementId);
                    nativeAd.setAdListener(mPlaceIdToListener.get(placementId));
                    nativeAd.loadAd();
                }
            });
            Log.d("MiAdsSdk_i18n", "Start getting fb native ads...");
            return null;
        }
    }


    /**
     * Returns null when the inherited get yields nothing for the placement. On a hit the item's
     * NativeAd is recorded as delivered, and then the inherited expire runs with the one-hour
     * lifetime.
     */
    public NativeAdItem getNativeAds(String placementId) {
        NativeAdItem nativeAdItem = this.get(placementId);
        if (nativeAdItem != null) {
            Log.d("MiAdsSdk_i18n", "Get fb ads from cache succeed!");
            mDeliveredAds.put(nativeAdItem.getAdId(), mRetrievedAds.get(nativeAdItem));
            expire(expireTime);
        } else {
            Log.d("MiAdsSdk_i18n", "No Ads get now!");
        }

        return nativeAdItem;
    }

    public boolean isFbAds(long adId) {
        return mDeliveredAds.containsKey(adId);
    }

    /**
     * Registers the view with the NativeAd that produced the item, so the Facebook SDK tracks
     * impressions and clicks on it; unknown items are ignored.
     */
    public void trackImpression(NativeAdItem nativeAdItem, View v) {
        NativeAd nativeAd = mRetrievedAds.get(nativeAdItem);
        if (nativeAd != null) {
            nativeAd.registerViewForInteraction(v);
        }
    }

    public void untrack(NativeAdItem nativeAdItem, View v) {
        NativeAd nativeAd = mRetrievedAds.get(nativeAdItem);
        if (nativeAd != null) {
            nativeAd.unregisterView();
        }
    }

    /**
     * One instance per placement. Failures and blocked ads lead back into load for one replacement
     * ad, and successes end in the cache.
     */
    class MiFBNativeAdsListener implements AdListener {

        private String mPlacementId;

        public MiFBNativeAdsListener(String placementId) {
            mPlacementId = placementId;
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            Log.e("MiAdsSdk_i18n", String.format("Fb nativeAd load failed! ErrorCode: %d, ErrorMessage: %s",
                    adError.getErrorCode(), adError.getErrorMessage()));

            Log.d("MiAdsSdk_i18n", "Try to reload ads...");
            // Every error except load-too-frequently, no fill and no network requests one
            // replacement load. Those three end the cycle until the next getNativeAds.
            if (adError.getErrorCode() != com.facebook.ads.AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE
                    && adError.getErrorCode() != com.facebook.ads.AdError.NO_FILL_ERROR_CODE
                    && adError.getErrorCode() != com.facebook.ads.AdError.NETWORK_ERROR_CODE) {
                FbAdsManager.this.load(mPlacementId, 1);
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            if (ad instanceof NativeAd) {
                Log.d("MiAdsSdk_i18n", "Fb native ad LoadSucceed! \t" + android.os.Process.myTid());

                NativeAd nativeAd = (NativeAd) ad;
                NativeAdItem nativeAdItem =  Utils.parseAds(nativeAd);

                if (nativeAdItem != null) {
                    if (adsBlocker.isAdsBlocked(nativeAdItem)) {
                        Log.d("MiAdsSdk_i18n", "Ads retrieved successfully but blocked by us!");
                        // Discard ads and reload
                        FbAdsManager.this.load(mPlacementId, 1);
                    } else {
                        // Example: an ad retrieved at 1,000,000 ms expires at 4,600,000 ms and is
                        // filed under key 1,000,000.
                        long currentTime = System.currentTimeMillis();
                        nativeAdItem.setExpireTime(currentTime + expireTime);
                        nativeAdItem.setAdsRetrievedTime(currentTime);
                        long slotId = AdsSlotManager.getInstance().getSlotId(mPlacementId);
                        nativeAdItem.setSlotId(slotId);
                        mRetrievedAds.put(nativeAdItem, nativeAd);
                        // The per-placement TreeMap orders items by retrieval time. An item
                        // retrieved in the same millisecond as an earlier one for this placement
                        // replaces it there, though both stay in mRetrievedAds.
                        if (!mCachedAds.containsKey(mPlacementId)) {
                            mCachedAds.put(mPlacementId, new TreeMap<Long, NativeAdItem>());
                        }
                        mCachedAds.get(mPlacementId).put(currentTime, nativeAdItem);
                        Log.d("MiAdsSdk_i18n", "Put Ads to Cache succeed!");
                    }
                } else {
                    // An ad that fails to parse is dropped without a reload.
                    Log.e("MiAdsSdk_i18n", "Parse FbAds failed!");
                }
            } else {
                Log.e("MiAdsSdk_i18n", "Ads type is not NativeAd! please check!");
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            Log.d("MiAdsSdk_i18n", "Fb nativeAd clicked");
        }
    }
}
