package com.xiaomi.ad.i18n.sdk;

/**
 * This is passed to MiAdsSDK.loadNativeAds and loadNativeAdsForAdmob to receive the loaded ad or
 * an AdError.
 */
public interface NativeAdsListener {


    
    /**
     * This method will be called once the Ads are loaded.
     * 
     * @param nativeAdItem the loaded Ads;
     */
    void onAdsLoadSucceed(NativeAdItem nativeAdItem);

    /**
     * This method will be called once failed to retrieve Ads for some reason.
     * 
     * @param error represent the error code and message;
     */
    void onAdsLoadFailed(AdError error);
}
