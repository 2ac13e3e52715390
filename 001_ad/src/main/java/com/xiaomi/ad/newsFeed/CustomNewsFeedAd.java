/*
 * Requests custom news-feed ads from the shared AdCache and renders one cached response at a time
 * into a new NativeAdView, using a JSONObject supplied by the caller. requestAd passes the cache
 * results straight to the caller's NativeAdNetworkListener. The caller then calls buildViewAync
 * for each response it wants shown. No per-request state is kept, so requests and builds may
 * overlap, unlike in the interstitial class.
 */
package com.xiaomi.ad.newsFeed;

import android.content.Context;
import android.view.View;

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

import java.util.List;

import org.json.JSONObject;

public class CustomNewsFeedAd {

    public static final String TAG = CustomNewsFeedAd.class.getSimpleName();

    private Context mContext;

    private AdCache mAdCache;

    public CustomNewsFeedAd(Context context) {
        mContext = context;
        mAdCache = AdCache.getInstance(context);
    }

    public void requestAd(String adPositionId, int num, final NativeAdNetworkListener listener) throws Exception {
        // Counts of 10 or more are rejected, so 9 is the largest accepted. Zero or negative counts
        // pass this check and reach the cache unchanged.
        if (num >= 10) throw new Exception("the num of request should not exceed 10!");
        mAdCache.getCachedAdInfo(adPositionId, AdType.AD_CUSTOM_NEWSFEED, num, new CachedAdInfoListener() {
            @Override
            public void onGetCachedAdInfoError(com.xiaomi.ad.common.pojo.AdError error) {
                listener.onNativeInfoFail(error);
            }

            @Override
            public void onGetCachedAdInfoReturn(List<AdInfoResponse> ad) {
                listener.onNativeInfoSuccess(ad);
            }
        });
    }

    /**
     * Each call creates its own view and listener wrapper, so several ads can be built at once.
     * The finished view reaches the caller through onViewCreated.
     */
    public void buildViewAync(final AdInfoResponse response, final JSONObject jsonObject, final AdListener adListener) {
        try {
            final NativeAdView nativeAdView = new NativeAdView(mContext, AdType.AD_CUSTOM_NEWSFEED);
            final AdListenerImpl listenerImpl = new AdListenerImpl(adListener);
            nativeAdView.setAdListener(new AdListener() {
                @Override
                public void onAdError(AdError error) {
                    Logger.info(TAG, "UI error found ! onAdInfoRequestError : " + error);
                    // Clears any partial content before the error is reported.
                    nativeAdView.removeAllViews();
                    listenerImpl.onAdError(error);
                }


                @Override
                public void onAdLoaded() {
                    listenerImpl.onAdLoaded();
                }

                @Override
                public void onViewCreated(View view) {
                    listenerImpl.onViewCreated(view);
                }

                @Override
                public void onAdEvent(AdEvent event) {
                    // Each event goes to handleEvent before it is passed on to the caller.
                    handleEvent(event);
                    listenerImpl.onAdEvent(event);
                }
            });
            // Any exception from this point on is caught below and reported to adListener.
            NativeAdInfo adInfo = mAdCache.getNativeAdInfo(response);
            Logger.error(TAG, "response is " + response + ", adinfo is " + adInfo);
            nativeAdView.render(adInfo, jsonObject);
        } catch (Exception e) {
            Logger.error(TAG, "buildView e : ", e);
            // listenerImpl is declared inside the try, so a new wrapper is used here. The error is
            // reported as ERROR_UNKNOWN, and any exception from the caller's listener is logged.
            new AdListenerImpl(adListener).onAdError(AdError.ERROR_UNKNOWN);
        }
    }

    private void handleEvent(AdEvent event) {

    }
}
