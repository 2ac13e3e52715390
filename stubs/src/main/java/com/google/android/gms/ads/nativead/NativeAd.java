// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which can't be had here.
package com.google.android.gms.ads.nativead;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * A loaded native ad, read from the data its ad unit was handed.
 */
public class NativeAd {
    private final JSONObject mAd;

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    /**
     * Public and built from the unit's JSON, whereas Google's NativeAd is abstract and comes only
     * from an AdLoader.
     */
    public NativeAd(JSONObject ad) {
        mAd = ad;
    }

    public String getHeadline() {
        return mAd.optString("headline");
    }

    public String getBody() {
        return mAd.optString("body");
    }

    public String getCallToAction() {
        return mAd.optString("cta");
    }

    public Image getIcon() {
        return mAd.has("icon") ? new Image(mAd.optString("icon")) : null;
    }

    public List<Image> getImages() {
        return mAd.has("image") ? Collections.singletonList(new Image(mAd.optString("image")))
                : Collections.<Image>emptyList();
    }

    public Double getStarRating() {
        return mAd.has("rating") ? mAd.optDouble("rating") : null;
    }

    public static class Image {
        private final Uri mUri;

        Image(String url) {
            mUri = Uri.parse(url);
        }

        public Uri getUri() {
            return mUri;
        }
    }
}
