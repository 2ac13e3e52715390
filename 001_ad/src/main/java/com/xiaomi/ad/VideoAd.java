/*
 * Loads one native ad and renders it into a view group the app supplies. requestAd asks NativeAd
 * for one ad with assets prepared and keeps the first result. show then attaches the NativeAdView
 * and renders the stored ad into it. Only load success and load errors reach the app listener,
 * since this class gives the view no listener.
 */
package com.xiaomi.ad;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.NativeAdInfo;
import com.xiaomi.ad.internal.common.util.Logger;
import com.xiaomi.ad.internal.popup.PopupLayout;

import java.util.List;

public class VideoAd {
    public static final String TAG = "VideoAd";
    NativeAd mNativeAd;
    private Context mContext;
    private NativeAdView mAdView;
    private NativeAdInfo mAdInfo = null;
    private AdListener mAdListener;
    

    public VideoAd(Context context) {
        mContext = context;
        mNativeAd = new NativeAd(mContext);
        mAdView = new NativeAdView(mContext);
    }

    public void requestAd(String adId) {
        mNativeAd.setNativeAdListener(mNativeAdListener);
        mNativeAd.requestAd(adId, 1, true);
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public VideoAd setAdListener(AdListener adListener) {
        mAdListener = adListener;
        return this;
    }

    private NativeAd.NativeAdListener mNativeAdListener = new NativeAd.NativeAdListener() {
        @Override
        public void onNativeAd(List<NativeAdInfo> adList) {
            // NativeAd delivers only non-empty lists, so index 0 exists.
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

    public void show(ViewGroup viewGroup) {
        // This only logs; the next check makes show do nothing until a load has finished.
        if (mAdInfo == null) {
            Logger.warn(TAG, "video ad is not ready");
        }
        if (mAdInfo != null) {
            // The view is added only when it has no parent, so a later show into another group
            // re-renders it where it already is.
            if (mAdView.getParent() == null && viewGroup != null) {
                viewGroup.addView(mAdView);
            }
            mAdView.render(mAdInfo);
        }
    }

    private void showAsPopup(View view) {
        try {
            if (mAdInfo != null) {
                mAdView.render(mAdInfo);
                new PopupLayout(mContext)
                        .setContentView(mAdView)
                        .showAtLocation(view, Gravity.CENTER, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The loaded ad info is held only by this local instance, which no caller can reach once the
     * method returns.
     */
    public static void preload(Context context, String adId) {
        VideoAd videoAd = new VideoAd(context);
        videoAd.requestAd(adId);
    }
}
