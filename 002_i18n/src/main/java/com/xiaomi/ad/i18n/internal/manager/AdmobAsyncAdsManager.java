/*
 * Starts an AdMob native-ad request for a placement on the main thread and reports the result to
 * the listener last registered for that placement. loadNativeAds stores the listener and posts the
 * AdLoader build. On success, onAdLoaded runs the parsed item through the shared AdsBlocker,
 * stamps it with times and a slot id, records it in mDeliveredAds and calls onAdsLoadSucceed. On
 * failure, onError maps the AdRequest code to an AdError. AdsManager.getAdsSrc asks isAdmobAds
 * whether an id came from here.
 */
package com.xiaomi.ad.i18n.internal.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.xiaomi.ad.i18n.internal.utils.AdsBlocker;
import com.xiaomi.ad.i18n.internal.utils.Utils;
import com.xiaomi.ad.i18n.sdk.AdError;
import com.xiaomi.ad.i18n.sdk.NativeAdItem;
import com.xiaomi.ad.i18n.sdk.NativeAdsListener;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Loads AdMob native ads on demand and passes each result straight to the caller's
 * NativeAdsListener, like FbAdsAsyncManager does for Facebook.
 */
public class AdmobAsyncAdsManager {
    private Context mContext;
    /**
     * Maps an ad id to the AdMob ad that produced it. It is filled only for items that passed the
     * blocker, and isAdmobAds reads it.
     */
    Map<Long, NativeAd> mDeliveredAds = new HashMap<>();
    /**
     * A null placementId makes put throw NullPointerException, because Hashtable rejects null
     * keys.
     */
    Map<String, NativeAdsListener> mPlaceIdToNativeAdListener = new Hashtable<>();
    Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Lifetime of a delivered item: 3600 * 1000 = 3,600,000 ms, one hour after retrieval.
     */
    private long mExpireTime = 3600 * 1000;
    private AdsBlocker adsBlocker;

    public AdmobAsyncAdsManager(Context context, AdsBlocker adsBlocker) {
        mContext = context;
        this.adsBlocker = adsBlocker;
    }

    public void loadNativeAds(final String placementId, NativeAdsListener nativeAdsListener) {
        // As in FbAdsAsyncManager, a later call for the same placement takes over the results.
        mPlaceIdToNativeAdListener.put(placementId, nativeAdsListener);
        // The AdLoader is built and its request started in a message posted to the main looper, so
        // this happens after loadNativeAds returns. In tests, the main looper must be advanced
        // before anything is requested.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                new AdLoader.Builder(mContext, placementId)
                        .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                            @Override
                            public void onNativeAdLoaded(NativeAd nativeAd) {
                                onAdLoaded(placementId, nativeAd);
                            }
                        })
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError error) {
                                onError(placementId, error);
                            }
                        })
                        .build()
                        .loadAd(new AdRequest.Builder().build());
            }
        });
    }

    boolean isAdmobAds(long adId) {
        return mDeliveredAds.containsKey(adId);
    }

    private void onAdLoaded(String placementId, NativeAd nativeAd) {
        Log.d("MiAdsSdk_i18n", "Admob native ad async LoadSucceed!");
        NativeAdItem nativeAdItem = Utils.parseAds(nativeAd);
        NativeAdsListener listener = mPlaceIdToNativeAdListener.get(placementId);
        // Blocked items are reported as AD_BLOCKED_ERROR and never enter mDeliveredAds, so
        // getAdsSrc gives UNKNOWN for their ids.
        if (adsBlocker.isAdsBlocked(nativeAdItem)) {
            Log.d("MiAdsSdk_i18n", "Ads retrieved successfully but blocked by us!");
            listener.onAdsLoadFailed(new AdError(AdError.AdErrorCode.AD_BLOCKED_ERROR));
        } else {
            // One clock reading serves both stamps, so expire time minus retrieved time is exactly
            // mExpireTime. For example, retrieval at 1,000 ms gives expiry at 3,601,000 ms.
            long currentTime = System.currentTimeMillis();
            nativeAdItem.setExpireTime(currentTime + mExpireTime);
            nativeAdItem.setAdsRetrievedTime(currentTime);
            // The String overload looks in the map of Facebook placements. MiAdsSDKTest shows that
            // ab_101 is not there, so an AdMob placement resolves to UNKNOWN_SLOT_ID unless it was
            // registered through the String overload.
            nativeAdItem.setSlotId(AdsSlotManager.getInstance().getSlotId(placementId));
            mDeliveredAds.put(nativeAdItem.getAdId(), nativeAd);
            listener.onAdsLoadSucceed(nativeAdItem);
        }
    }

    private void onError(String placementId, LoadAdError error) {
        AdError.AdErrorCode errorCode;
        // Only these four AdRequest codes have SDK counterparts; any other code becomes
        // UNKNOWN_ERROR.
        switch (error.getCode()) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorCode = AdError.AdErrorCode.INTERNAL_ERROR;
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorCode = AdError.AdErrorCode.REQUEST_INVALID_MESSAGE_ERROR;
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorCode = AdError.AdErrorCode.NETWORK_ERROR;
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorCode = AdError.AdErrorCode.NO_FILL_ERROR;
                break;
            default:
                errorCode = AdError.AdErrorCode.UNKNOWN_ERROR;
        }
        mPlaceIdToNativeAdListener.get(placementId).onAdsLoadFailed(new AdError(errorCode));
    }
}
