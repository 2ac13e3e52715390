/*
 * Fetches banner ads for a position through the shared ad cache, then renders a chosen ad into a
 * banner view sized to a container. requestAd passes the cached responses or an error to the
 * caller's network listener. buildViewAync looks up the full ad info for one of those responses in
 * the same cache, renders it, and relays the view's callbacks through a wrapping listener. Any
 * exception while building is reported to the caller as an unknown ad error.
 */
package com.xiaomi.ad.webView;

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

public class H5BannerAd {
    public static final String TAG = H5BannerAd.class.getSimpleName();

    private static final String KEY_CONTAINER_WIDTH = "containerWidth";
    private static final String KEY_POSITION_ID = "positionId";

    private Context mContext;
    private AdCache mAdCache;

    public H5BannerAd(Context context) {
        this.mContext = context;
        this.mAdCache = AdCache.getInstance(context);
    }

    public void requestAd(String positionId, int adNum, final NativeAdNetworkListener listener) throws Exception {
        // Counts of 10 or more are rejected before the cache is touched, so one call can ask for
        // at most 9 ads; adNum 10 throws.
        if (adNum >= 10) throw new Exception("the num of request should not exceed 10!");

        // Results arrive through the callback, and each outcome is forwarded unchanged to the
        // caller's listener.
        mAdCache.getCachedAdInfo(positionId, AdType.AD_BANNER, adNum, new CachedAdInfoListener() {
            @Override
            public void onGetCachedAdInfoReturn(List<AdInfoResponse> list) {
                listener.onNativeInfoSuccess(list);
            }

            @Override
            public void onGetCachedAdInfoError(AdError error) {
                listener.onNativeInfoFail(error);
            }
        });
    }

    public void buildViewAync(final AdInfoResponse response, int containerWidth, AdListener adListener) {
        try {
            final NativeAdView nativeAdView = new NativeAdView(mContext, AdType.AD_BANNER);
            final AdListenerImpl listenerImpl = new AdListenerImpl(adListener);
            // View events pass through handleEvent before reaching the caller, and errors clear
            // the view before they are reported.
            nativeAdView.setAdListener(new AdListener() {
                @Override
                public void onAdError(AdError adError) {
                    Logger.info(TAG, "UI error found ! onAdInfoRequestError : " + adError);
                    // Removing the children drops any partly rendered content, so a failed banner
                    // shows nothing.
                    nativeAdView.removeAllViews();
                    listenerImpl.onAdError(adError);
                }

                @Override
                public void onAdEvent(AdEvent adEvent) {
                    H5BannerAd.this.handleEvent(adEvent);
                    listenerImpl.onAdEvent(adEvent);
                }

                @Override
                public void onAdLoaded() {
                    listenerImpl.onAdLoaded();
                }

                @Override
                public void onViewCreated(View view) {
                    listenerImpl.onViewCreated(view);
                }
            });

            NativeAdInfo adinfo = mAdCache.getNativeAdInfo(response);
            Logger.error(TAG, "response is " + response + ", adinfo is " + adinfo);

            // The render extras carry the container width and the response's position id under
            // fixed keys.
            JSONObject extraInfo = new JSONObject();
            extraInfo.put(KEY_CONTAINER_WIDTH, containerWidth);
            extraInfo.put(KEY_POSITION_ID, response.getPositionId());
            nativeAdView.render(adinfo, extraInfo);
        } catch (Exception e) {
            Logger.error(TAG, "buildView e : ", e);
            // A new wrapper is built here because the one above does not exist if the failure
            // happened before it was created.
            new AdListenerImpl(adListener).onAdError(AdError.ERROR_UNKNOWN);
        }
    }

    private void handleEvent(AdEvent adEvent) {
    }
}
