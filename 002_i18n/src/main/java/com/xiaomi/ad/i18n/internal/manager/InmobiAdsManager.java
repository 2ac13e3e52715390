/*
 * Keeps a per-placement cache of InMobi native ads, filled ahead of time and handed out on
 * request, with placements identified by long ids. load registers one listener per placement and
 * starts num AsyncTasks that post the InMobiNative creation and load to the main looper. The
 * listener parses the ad's content string. It reloads once when the blocker rejects the ad or the
 * failure is worth retrying, and otherwise files the item in mRetrievedAds and in the inherited
 * mCachedAds. getNativeAds takes an item through the inherited get, logs analytics and records
 * delivery. Click, pause, resume and impression calls find the InMobiNative again by item or by ad
 * id.
 */
package com.xiaomi.ad.i18n.internal.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.xiaomi.ad.i18n.internal.utils.AdsBlocker;
import com.xiaomi.ad.i18n.internal.utils.Utils;
import com.xiaomi.ad.i18n.sdk.NativeAdItem;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.CustomAction;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;

public class InmobiAdsManager extends AdsCacheManager<Long, NativeAdItem> {
    /**
     * Placement id to its single listener, created on first load; the Long keys are boxed from the
     * long ids used elsewhere.
     */
    Map<Long, MiInmobiNativeAdsListener> mPlaceIdToListener = new Hashtable<>();
    /**
     * Ad id to InMobiNative for items returned by getNativeAds; trackImpression binds only ads
     * found here.
     */
    Map<Long, InMobiNative> mDeliveredAds;
    /**
     * Every accepted InMobiNative, keyed by its parsed item; used by trackClick, onPause and
     * resume.
     */
    Map<NativeAdItem, InMobiNative> mRetrievedAds;
    Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    /**
     * Ad lifetime: 3600 * 1000 = 3,600,000 ms, one hour.
     */
    private long mExpireTime = 3600 * 1000;
    private AdsBlocker adsBlocker;
    private Analytics analytics;


    public InmobiAdsManager(Context context, AdsBlocker adsBlocker) {
        super(1);
        mDeliveredAds = new HashMap<>();
        mRetrievedAds = new HashMap<>();
        this.mContext = context;
        this.adsBlocker = adsBlocker;
        this.analytics = Analytics.getInstance(context);
    }

    /**
     * Always logs a request event "ims", then "ims-rs" on a cache hit or "ims-rf" on a miss, each
     * with the host package and the placement's slot id. A hit is recorded as delivered before the
     * inherited expire runs with the one-hour lifetime; a miss returns null.
     */
    public NativeAdItem getNativeAds(long placementId) {
        NativeAdItem nativeAdItem = get(placementId);
        long slotId = AdsSlotManager.getInstance().getSlotId(placementId);
        analytics.getTracker("systemadsolution_i18n")
                .track(new CustomAction().addParam("ims", 1).addParam("pn", mContext.getPackageName())
                        .addParam("si", slotId));
        if (nativeAdItem != null) {
            Log.d("MiAdsSdk_i18n", "Get inmobi ads from cache!");
            analytics.getTracker("systemadsolution_i18n")
                    .track(new CustomAction().addParam("ims-rs", 1).addParam("pn", mContext.getPackageName())
                            .addParam("si", slotId));
            mDeliveredAds.put(nativeAdItem.getAdId(), mRetrievedAds.get(nativeAdItem));
            expire(mExpireTime);
        } else {
            Log.d("MiAdsSdk_i18n", "No Ads get now!");
            analytics.getTracker("systemadsolution_i18n")
                    .track(new CustomAction().addParam("ims-rf", 1).addParam("pn", mContext.getPackageName())
                            .addParam("si", slotId));
        }

        return nativeAdItem;
    }

    /**
     * Requests one ad for the placement; the result lands in the cache, not with the caller.
     */
    public void loadNativeAds(long placementId) {
        load(placementId, 1);
    }

    /**
     * Reports the click to InMobi, then opens the item's landing URL in a browser. An item whose
     * ad is not held does neither.
     */
    public void trackClick(final NativeAdItem item) {
        InMobiNative nativeAd = mRetrievedAds.get(item);
        if (nativeAd != null) {
            nativeAd.reportAdClick(null);
            if (item.getLandingURL() != null) {
                // The activity is started from the main looper. FLAG_ACTIVITY_NEW_TASK is needed
                // because mContext is any Context, and Android refuses to start an activity from a
                // non-Activity context without it.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLandingURL()));
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(browserIntent);
                    }
                });
            }
        }
    }

    /**
     * Forwards pause to the item's ad; items not held are ignored.
     */
    public void onPause(NativeAdItem item) {
        InMobiNative nativeAd = mRetrievedAds.get(item);
        if (nativeAd != null) {
            nativeAd.pause();
        }
    }

    /**
     * Forwards resume to the item's ad; items not held are ignored.
     */
    public void resume(NativeAdItem item) {
        InMobiNative nativeAd = mRetrievedAds.get(item);
        if (nativeAd != null) {
            nativeAd.resume();
        }
    }

    /**
     * Package-private check of whether an ad id was delivered by this manager.
     */
    boolean isInmobiAds(long adId) {
        return mDeliveredAds.containsKey(adId);
    }

    /**
     * Looks up by ad id in mDeliveredAds, not by item, so an item that was cached but never
     * delivered through getNativeAds is not bound.
     */
    public void trackImpression(NativeAdItem item, View view) {
        InMobiNative nativeAd = mDeliveredAds.get(item.getAdId());
        if (nativeAd != null) {
            InMobiNative.bind(view, nativeAd);
        }
    }

    /**
     * Registers the placement's listener once, then starts num tasks; a num of zero or less starts
     * nothing.
     */
    @Override
    public void load(Long placementId, int num) {
        if (!mPlaceIdToListener.containsKey(placementId)) {
            mPlaceIdToListener.put(placementId, new MiInmobiNativeAdsListener(placementId));
        }

        for (int i=0; i < num; i++) {
            new InmobiAsyncTask().execute(placementId);
        }
    }

    class InmobiAsyncTask extends AsyncTask<Long, Void, Void> {

        @Override
        protected Void doInBackground(Long... args) {
            // Unboxes the first argument; the listener lookup in the runnable boxes it back to a
            // Long key.
            final long placementId = args[0];

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is passed at construction, so its map entry must already exist
                    // when this runs, which load ensures.
                    InMobiNative nativeAd = new InMobiNative(placementId, mPlaceIdToListener.get(placementId));
                    nativeAd.load();
                }
            });
            return null;
        }
    }

    /**
     * Receives InMobi callbacks for one placement. Success fills the cache; a blocked ad or a
     * retryable failure calls load for one more ad.
     */
    class MiInmobiNativeAdsListener implements InMobiNative.NativeAdListener {
       private long mPlacementId;

        public MiInmobiNativeAdsListener(Long placementId) {
            this.mPlacementId = placementId;
        }

        @Override
        public void onAdLoadSucceeded(final InMobiNative nativeAd) {
            Log.d("MiAdsSdk_i18n", "AdLoadSucceed! " + nativeAd.getAdContent() + "\t" + android.os.Process.myTid());
            // The ad content is cast to String for parsing. A null result is only logged, and no
            // reload follows.
            NativeAdItem nativeAdItem = Utils.parseAds((String) nativeAd.getAdContent());
            if (nativeAdItem != null) {
                if (adsBlocker.isAdsBlocked(nativeAdItem)) {
                    Log.d("MiAdsSdk_i18n", "Ads retrieved successfully but blocked by us!");
                    // Discard ads and reload
                    InmobiAdsManager.this.load(mPlacementId, 1);
                } else {
                    // Example: an ad retrieved at 1,000,000 ms expires at 4,600,000 ms and is
                    // cached under key 1,000,000.
                    long currentTime = System.currentTimeMillis();
                    nativeAdItem.setExpireTime(currentTime + mExpireTime);
                    nativeAdItem.setAdsRetrievedTime(currentTime);
                    long slotId = AdsSlotManager.getInstance().getSlotId(mPlacementId);
                    nativeAdItem.setSlotId(slotId);
                    mRetrievedAds.put(nativeAdItem, nativeAd);
                    // mPlacementId is boxed to a Long key, matching the keys getNativeAds passes
                    // to the inherited get. Items retrieved in the same millisecond for one
                    // placement overwrite each other in the TreeMap.
                    if (!mCachedAds.containsKey(mPlacementId)) {
                        mCachedAds.put(mPlacementId, new TreeMap<Long, NativeAdItem>());
                    }
                    mCachedAds.get(mPlacementId).put(currentTime, nativeAdItem);
                    Log.d("MiAdsSdk_i18n", "Put Ads to Cache succeed!");
                }
            } else {
                Log.d("MiAdsSdk_i18n", "Load Ads Failed!");
            }
        }

        @Override
        public void onAdLoadFailed(final InMobiNative nativeAd, InMobiAdRequestStatus adError) {
            Log.d("MiAdsSdk_i18n", "AdLoadFailed! " + adError.getMessage());
            Log.d("MiAdsSdk_i18n", "Try to reload ads...");
            // A failure that an immediate retry can't mend (no fill, no network, too early) ends the
            // cycle until the next getNativeAds; any other failure requests one more load for the
            // same placement.
            InMobiAdRequestStatus.StatusCode status = adError.getStatusCode();
            if (status != InMobiAdRequestStatus.StatusCode.NO_FILL
                    && status != InMobiAdRequestStatus.StatusCode.NETWORK_UNREACHABLE
                    && status != InMobiAdRequestStatus.StatusCode.EARLY_REFRESH_REQUEST) {
                InmobiAdsManager.this.load(mPlacementId, 1);
            }
        }

        @Override
        public void onAdDismissed(InMobiNative ad) {
            Log.d("MiAdsSdk_i18n", "Ad Dismissed");
        }

        @Override
        public void onAdDisplayed(InMobiNative ad) {
            Log.d("MiAdsSdk_i18n", "Ad Displayed");
        }

        /**
         * Leaving the app from this ad triggers no action here.
         */
        @Override
        public void onUserLeftApplication(InMobiNative ad) {
        }
}
}
