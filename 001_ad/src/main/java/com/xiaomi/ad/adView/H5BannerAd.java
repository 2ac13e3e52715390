/*
 * Requests one banner ad in real time through ServerProxy, then renders the first returned ad info
 * in a NativeAdView. The view gets a JSON config holding the container width and position id.
 * Callbacks from the view are passed on to the listener given to requestAd. That listener and the
 * position id are kept in fields, so the view's callbacks use whatever the latest requestAd call
 * stored.
 */
package com.xiaomi.ad.adView;

import android.content.Context;
import android.view.View;

import com.xiaomi.ad.AdListener;
import com.xiaomi.ad.NativeAd;
import com.xiaomi.ad.NativeAdView;
import com.xiaomi.ad.common.api.AdRequest;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;
import com.xiaomi.ad.common.pojo.AdType;
import com.xiaomi.ad.common.pojo.NativeAdInfo;
import com.xiaomi.ad.internal.common.util.Logger;

import java.util.List;

import org.json.JSONObject;

public class H5BannerAd {
    public static final String TAG = H5BannerAd.class.getSimpleName();

    /**
     * Key names in the creative config JSON that buildViewAsync hands to NativeAdView.render.
     */
    private static final String KEY_POSITION_ID = "positionId";
    private static final String KEY_CONTAINER_WIDTH = "containerWidth";

    private String mPositionId;
    private Context mContext;
    private AdListener mListener;
    private ServerProxy mServerProxy;

    public H5BannerAd(Context context) {
        mContext = context;
        mServerProxy = ServerProxy.getInstance(mContext);
    }

    /**
     * Stores the position id and listener for buildViewAsync, overwriting any earlier values.
     * Request errors skip the view and go straight to the listener passed here.
     */
    public void requestAd(String positionId, final int containerWidth, final AdListener listener) {
        mPositionId = positionId;
        mListener = listener;
        mServerProxy.requestAdRealTime(positionId, AdType.AD_BANNER, 1, 1, AdRequest.DEFAULT_TIME_OUT,
                new NativeAd.NativeAdInfoRequestListener() {
                    @Override
                    public void onAdInfoRequestError(AdError error) {
                        listener.onAdError(error);
                    }

                    @Override
                    public void onAdInfoRequestFinish(List<NativeAdInfo> infoList) {
                        // Only the first ad info is rendered, and get(0) needs a non-empty list.
                        NativeAdInfo adInfo = infoList.get(0);
                        buildViewAsync(adInfo, containerWidth);
                    }
                });
    }

    private void buildViewAsync(NativeAdInfo adInfo, int containerWidth) {
        // Any exception during view setup or rendering is logged and reported to the listener as
        // ERROR_UNKNOWN.
        try {
            final NativeAdView nativeAdView = new NativeAdView(mContext, AdType.AD_BANNER);
            nativeAdView.setAdListener(new AdListener() {
                @Override
                public void onAdError(AdError error) {
                    Logger.info(TAG, "UI error found ! onAdInfoRequestError : " + error);
                    // The view's children are cleared before the error is passed to the caller.
                    nativeAdView.removeAllViews();
                    mListener.onAdError(error);
                }

                @Override
                public void onAdEvent(AdEvent event) {
                    // Each event goes through handleEvent before the caller's listener sees it.
                    handleEvent(event);
                    mListener.onAdEvent(event);
                }

                @Override
                public void onViewCreated(View view) {
                    mListener.onViewCreated(view);
                }

                @Override
                public void onAdLoaded() {
                    mListener.onAdLoaded();
                }
            });
            JSONObject creativeConfig = new JSONObject();
            creativeConfig.put(KEY_CONTAINER_WIDTH, containerWidth);
            creativeConfig.put(KEY_POSITION_ID, mPositionId);
            nativeAdView.render(adInfo, creativeConfig);
        } catch (Exception e) {
            Logger.error(TAG, "buildView e : ", e);
            mListener.onAdError(AdError.ERROR_UNKNOWN);
        }
    }

    private void handleEvent(AdEvent event) {
    }
}
