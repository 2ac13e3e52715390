// Stand-in for the Facebook Audience Network SDK (com.facebook.ads), which can't be had here.
// It answers from the ad data that the host (a run or the example) hands it for a placement.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * A native ad of one placement. loadAd answers on the main looper after a short delay, as the
 * network would: the placement's ad, its error, or "no fill" for a placement with neither.
 */
public class NativeAd implements Ad {
    static final String TAG = "FacebookAds";
    private static final long ANSWER_DELAY_MS = 100;

    private static final Map<String, JSONObject> sAds = new ConcurrentHashMap<>();
    private static final Map<String, Integer> sErrors = new ConcurrentHashMap<>();

    private final String mPlacementId;
    private AdListener mListener;
    private JSONObject mAd;

    /**
     * Hands over the ad of a placement: id, title, body, cta, icon, choices, cover (image URLs)
     * and rating {scale, value}.
     */
    public static void setAd(String placementId, JSONObject ad) {
        sErrors.remove(placementId);
        sAds.put(placementId, ad);
    }

    /**
     * Makes the placement's loads fail with one of AdError's codes.
     */
    public static void setError(String placementId, int errorCode) {
        sAds.remove(placementId);
        sErrors.put(placementId, errorCode);
    }

    public NativeAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    /**
     * This stub never goes to the network. After ANSWER_DELAY_MS it reads only what setAd or
     * setError left for the placement, whereas the Audience Network SDK requests the ad from its
     * servers.
     */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Integer error = sErrors.get(mPlacementId);
                mAd = sAds.get(mPlacementId);
                if (error == null && mAd != null) {
                    mListener.onAdLoaded(NativeAd.this);
                } else {
                    int code = error != null ? error : AdError.NO_FILL_ERROR_CODE;
                    mListener.onError(NativeAd.this, new AdError(code, "error " + code));
                }
            }
        }, ANSWER_DELAY_MS);
    }

    public String getId() {
        return mAd.optString("id");
    }

    public String getAdTitle() {
        return mAd.optString("title");
    }

    public String getAdBody() {
        return mAd.optString("body");
    }

    public String getAdCallToAction() {
        return mAd.optString("cta");
    }

    public Image getAdIcon() {
        return Image.of(mAd.optString("icon", null));
    }

    public Image getAdChoicesIcon() {
        return Image.of(mAd.optString("choices", null));
    }

    public Image getAdCoverImage() {
        return Image.of(mAd.optString("cover", null));
    }

    public Rating getAdStarRating() {
        JSONObject rating = mAd.optJSONObject("rating");
        return rating == null ? null : new Rating(rating.optDouble("value"), rating.optDouble("scale"));
    }

    /**
     * The network would track the view's impressions from here; the stand-in logs it.
     */
    public void registerViewForInteraction(View view) {
        Log.i(TAG, "registerViewForInteraction " + getId());
    }

    public void unregisterView() {
        Log.i(TAG, "unregisterView " + getId());
    }

    /**
     * Only logs, and the ad stays held; the Audience Network's destroy releases the ad's
     * resources.
     */
    public void destroy() {
        Log.i(TAG, "destroy " + getId());
    }

    public static class Image {
        private final String mUrl;

        private Image(String url) {
            mUrl = url;
        }

        static Image of(String url) {
            return url == null ? null : new Image(url);
        }

        public String getUrl() {
            return mUrl;
        }
    }

    public static class Rating {
        private final double mValue;
        private final double mScale;

        Rating(double value, double scale) {
            mValue = value;
            mScale = scale;
        }

        public double getValue() {
            return mValue;
        }

        public double getScale() {
            return mScale;
        }
    }
}
