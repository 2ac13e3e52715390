/*
 * Asks for native ads by two routes and prints what each answers. onCreate first stores the ad
 * data through handOverAdData, so that data is in place before either request is made. The AdSdk
 * route renders its first ad into a NativeAdView that is already in the layout. The MiAdsSDK route
 * only prints the loaded item or the error message.
 */
package com.xiaomi.ad.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.xiaomi.ad.AdSdk;
import com.xiaomi.ad.NativeAd;
import com.xiaomi.ad.NativeAdView;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.NativeAdInfo;
import com.xiaomi.ad.i18n.sdk.MiAdsSDK;
import com.xiaomi.ad.i18n.sdk.NativeAdItem;
import com.xiaomi.ad.i18n.sdk.NativeAdsListener;
import com.xiaomi.ad.server.AdServer;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A host app's screen: a native ad from the SDK's ad server module, and one from an outside ad
 * network through MiAdsSDK (slot 1 of the app's placement_id asset).
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);

        try {
            handOverAdData();
        } catch (JSONException e) {
            // A JSONException here comes from building or serializing the ad data; rethrowing it
            // unchecked ends onCreate before any request goes out.
            throw new IllegalStateException(e);
        }

        AdSdk.initialize(this);
        // Final so that the listener can render into it.
        final NativeAdView adView = new NativeAdView(this);
        layout.addView(adView);
        NativeAd nativeAd = new NativeAd(this);
        nativeAd.setNativeAdListener(new NativeAd.NativeAdListener() {
            @Override
            public void onNativeAd(List<NativeAdInfo> adList) {
                System.out.println("001_ad native ad: " + adList.get(0).getTitle());
                adView.render(adList.get(0));
            }

            @Override
            public void onAdError(AdError error) {
                System.out.println("001_ad error: " + error);
            }
        });
        // The slot name matches the key that handOverAdData used with AdServer.setAds.
        nativeAd.requestAd("example.native", 1);

        MiAdsSDK.init(this);
        MiAdsSDK.getInstance().loadNativeAds(1, new NativeAdsListener() {
            @Override
            public void onAdsLoadSucceed(NativeAdItem nativeAdItem) {
                System.out.println("002_i18n loaded: " + nativeAdItem);
            }

            @Override
            public void onAdsLoadFailed(com.xiaomi.ad.i18n.sdk.AdError error) {
                System.out.println("002_i18n error: " + error.getErrorMessage());
            }
        });
    }

    /**
     * The ads that the bundled stand-ins serve: the ad server module's and the network's.
     */
    private void handOverAdData() throws JSONException {
        String ad = NativeAdInfo.valueOf(new JSONObject().put("id", 1).put("title", "Fresh tea, 20% off")
                .put("summary", "Example native ad")).serialize();
        // Only one ad is stored, so AdServer.getAd serves min(adCount, 1) ads: at most this one.
        AdServer.setAds("example.native", Collections.singletonList(ad));
        // The title, body, cta and cover getters read these keys back; there are no icon, choices
        // or rating keys, so getAdIcon, getAdChoicesIcon and getAdStarRating give null.
        com.facebook.ads.NativeAd.setAd("fb_example", new JSONObject().put("id", "fb-1")
                .put("title", "Ginger biscuits").put("body", "Baked today").put("cta", "Order")
                .put("cover", "http://example.com/biscuits.png"));
    }
}
