/*
 * Builds one manager per network source around a single AdsBlocker and routes each public call to
 * the managers that handle it. String placement ids go to the Facebook managers, long ids go to
 * InMobi, and AdMob has its own load method. Blocked-word changes reach every manager at once
 * through the shared blocker. getAdsSrc asks the managers in a fixed order which one delivered an
 * ad id.
 */
package com.xiaomi.ad.i18n.internal.manager;

import android.content.Context;
import android.view.View;

import com.xiaomi.ad.i18n.internal.utils.AdsBlocker;
import com.xiaomi.ad.i18n.sdk.NativeAdItem;
import com.xiaomi.ad.i18n.sdk.NativeAdsListener;

import java.util.List;

/**
 * The one entry to the ad networks' managers, which share one AdsBlocker. Calls about an item go
 * to every manager that could hold it; each ignores the items it did not retrieve.
 */
public class AdsManager {

    /**
     * Where a delivered ad came from.
     */
    public enum AdsSrc {
        FB, FB_ASYNC, INMOBI, INMOBI_ASYNC, ADMOB, UNKNOWN
    }

    /**
     * Shared by all five managers, so a word added here applies to the next check on every
     * network.
     */
    private AdsBlocker mAdsBlocker = new AdsBlocker();
    private FbAdsManager mFbAdsManager;
    private FbAdsAsyncManager mFbAdsAsyncManager;
    private InmobiAdsManager mInmobiAdsManager;
    private InmobiAsyncAdsManager mInmobiAsyncAdsManager;
    private AdmobAsyncAdsManager mAdmobAsyncAdsManager;

    public AdsManager(Context context) {
        mFbAdsManager = new FbAdsManager(context, mAdsBlocker);
        mFbAdsAsyncManager = new FbAdsAsyncManager(context, mAdsBlocker);
        mInmobiAdsManager = new InmobiAdsManager(context, mAdsBlocker);
        mInmobiAsyncAdsManager = new InmobiAsyncAdsManager(context, mAdsBlocker);
        mAdmobAsyncAdsManager = new AdmobAsyncAdsManager(context, mAdsBlocker);
    }

    public void addBlockedWords(List<String> blockedWords) {
        mAdsBlocker.addBlockedWords(blockedWords);
    }

    public void removeBlockedWords(List<String> blockedWords) {
        mAdsBlocker.removeBlockedWords(blockedWords);
    }

    /**
     * Synchronous path. AdsManagerTest shows the first call for a placement returns null and
     * starts filling that placement's cache in the background.
     */
    public NativeAdItem getNativeAds(String fbPlacementId) {
        return mFbAdsManager.getNativeAds(fbPlacementId);
    }

    public NativeAdItem getNativeAds(long inmobiPlacementId) {
        return mInmobiAdsManager.getNativeAds(inmobiPlacementId);
    }

    public void loadNativeAds(String fbPlacementId, NativeAdsListener listener) {
        mFbAdsAsyncManager.loadNativeAds(fbPlacementId, listener);
    }

    public void loadNativeAds(long inmobiPlacementId, NativeAdsListener listener) {
        mInmobiAsyncAdsManager.loadNativeAds(inmobiPlacementId, listener);
    }

    public void loadNativeAdsForAdmob(String admobPlacementId, NativeAdsListener listener) {
        mAdmobAsyncAdsManager.loadNativeAds(admobPlacementId, listener);
    }

    /**
     * bind reaches the two Facebook and the two InMobi managers. unbind reaches only the Facebook
     * ones, while trackClick, onPause and resume reach only the InMobi ones.
     */
    public void bind(View view, NativeAdItem item) {
        mFbAdsManager.trackImpression(item, view);
        mFbAdsAsyncManager.trackImpression(item, view);
        mInmobiAdsManager.trackImpression(item, view);
        mInmobiAsyncAdsManager.trackImpression(item, view);
    }

    public void unbind(View view, NativeAdItem item) {
        mFbAdsManager.untrack(item, view);
        mFbAdsAsyncManager.untrack(item, view);
    }

    public void trackClick(NativeAdItem item) {
        mInmobiAdsManager.trackClick(item);
        mInmobiAsyncAdsManager.trackClick(item);
    }

    public void onPause(NativeAdItem item) {
        mInmobiAdsManager.onPause(item);
        mInmobiAsyncAdsManager.onPause(item);
    }

    public void resume(NativeAdItem item) {
        mInmobiAdsManager.resume(item);
        mInmobiAsyncAdsManager.resume(item);
    }

    /**
     * The first manager that claims the id wins, checked in the enum's order. An id none of them
     * recorded, such as a blocked ad's, gives UNKNOWN.
     */
    public AdsSrc getAdsSrc(long adId) {
        if (mFbAdsManager.isFbAds(adId)) {
            return AdsSrc.FB;
        } else if (mFbAdsAsyncManager.isFbAsyncAds(adId)) {
            return AdsSrc.FB_ASYNC;
        } else if (mInmobiAdsManager.isInmobiAds(adId)) {
            return AdsSrc.INMOBI;
        } else if (mInmobiAsyncAdsManager.isInmobiAsyncAds(adId)) {
            return AdsSrc.INMOBI_ASYNC;
        } else if (mAdmobAsyncAdsManager.isAdmobAds(adId)) {
            return AdsSrc.ADMOB;
        }
        return AdsSrc.UNKNOWN;
    }
}
