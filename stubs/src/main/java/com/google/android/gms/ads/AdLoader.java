// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which can't be had here.
// It answers from the ad data that the host (a run or the example) hands it for an ad unit.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Loads a native ad of one ad unit; it answers on the main looper after a short delay, as the
 * network would: the unit's ad, its error, or ERROR_CODE_NO_FILL.
 */
public class AdLoader {
    private static final long ANSWER_DELAY_MS = 100;

    private static final Map<String, JSONObject> sAds = new ConcurrentHashMap<>();
    private static final Map<String, Integer> sErrors = new ConcurrentHashMap<>();

    private final Builder mBuilder;

    /**
     * Hands over the ad of a unit: headline, body, cta, icon and image (URLs), rating.
     */
    public static void setAd(String adUnitId, JSONObject ad) {
        sErrors.remove(adUnitId);
        sAds.put(adUnitId, ad);
    }

    public static void setError(String adUnitId, int errorCode) {
        sAds.remove(adUnitId);
        sErrors.put(adUnitId, errorCode);
    }

    private AdLoader(Builder builder) {
        mBuilder = builder;
    }

    /**
     * Ignores the request and never reaches the network. It answers only from what setAd or
     * setError left for the unit, whereas Google's AdLoader asks its servers.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Integer error = sErrors.get(mBuilder.mAdUnitId);
                JSONObject ad = sAds.get(mBuilder.mAdUnitId);
                if (error == null && ad != null) {
                    mBuilder.mNativeAdListener.onNativeAdLoaded(new NativeAd(ad));
                } else {
                    mBuilder.mAdListener.onAdFailedToLoad(
                            new LoadAdError(error != null ? error : AdRequest.ERROR_CODE_NO_FILL));
                }
            }
        }, ANSWER_DELAY_MS);
    }

    public static class Builder {
        private final String mAdUnitId;
        private NativeAd.OnNativeAdLoadedListener mNativeAdListener;
        private AdListener mAdListener;

        public Builder(Context context, String adUnitId) {
            mAdUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            mNativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            mAdListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
