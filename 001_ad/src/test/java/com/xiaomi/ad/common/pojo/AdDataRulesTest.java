/*
 * Pins the JSON rules of the ad data classes. NativeAdInfo and SplashAdInfo must come back
 * unchanged through Ad.parseJson, which picks the subclass by adType and returns null for unknown
 * types or bad payloads. AdIntent reads fields differently depending on its adType. SplashConfig
 * looks up package entries by exact name. AdEvent, AdError and AdNetType handle names, fallbacks
 * and network bit masks.
 */
package com.xiaomi.ad.common.pojo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdDataRulesTest {

    @Test
    public void nativeAdSurvivesToJsonAndParseJson() throws Exception {
        NativeAdInfo info = NativeAdInfo.valueOf(new JSONObject()
                .put("id", 7).put("title", "Tea").put("actionUrl", "http://apk")
                .put("viewMonitorUrls", new org.json.JSONArray(Arrays.asList("http://v", "ftp://x", "")))
                .put("clickMonitorUrls", new org.json.JSONArray(Arrays.asList("https://c")))
                .put("parameters", new JSONObject().put("ldl", "deep")));
        // The style is set after valueOf and must still be present after serialize.
        info.setStyle(NativeAdInfo.STYLE_GAME_VIDEO);

        // serialize writes the adType envelope that parseJson reads to choose NativeAdInfo.
        Ad parsed = Ad.parseJson(new JSONObject(info.serialize()));

        NativeAdInfo copy = (NativeAdInfo) parsed;
        assertEquals(AdType.AD_NATIVE, copy.getAdType());
        assertEquals(7, copy.getId());
        assertEquals("Tea", copy.getTitle());
        assertEquals(Arrays.asList("http://v"), copy.getViewMonitorUrls());
        assertEquals(Arrays.asList("https://c"), copy.getClickMonitorUrls());
        // The "ldl" entry under parameters becomes the deeplink landing page URL.
        assertEquals("deep", copy.getDeeplinkLandpageUrl());
        assertTrue(copy.isGameVideoType());
    }

    @Test
    public void splashAdSurvivesToJsonAndParseJson() throws Exception {
        // imgConfig and skipcontrl are JSON objects held inside strings, so the parser must decode
        // them a second time.
        SplashAdInfo info = SplashAdInfo.valueOf(new JSONObject()
                .put("displayType", SplashAdInfo.AD_TYPE_ONLINE).put("id", 5).put("imgUrl", "http://img")
                .put("imgConfig", "{\"rgb\":\"565\",\"anim\":300}")
                .put("skipcontrl", "{\"x\":10,\"y\":20,\"width\":100,\"height\":50}"));

        SplashAdInfo copy = (SplashAdInfo) Ad.parseJson(info.toJson());

        assertEquals(AdType.AD_SPLASH, copy.getAdType());
        assertEquals(5, copy.getId());
        assertEquals("http://img", copy.getSplashImageUrl());
        assertEquals("565", copy.getSplashImageRgb());
        assertEquals(300, copy.getSplashAnimationDuration());
        // The skip area is built from x, y, width and height. For x=10, y=20, width=100, height=50
        // the rect is (10, 20, 10+100, 20+50), which is (10, 20, 110, 70).
        assertEquals(new Rect(10, 20, 110, 70), copy.getSkipArea());
        assertTrue(copy.isPicture());
        assertTrue(copy.isOnlineAd());
    }

    @Test
    public void parseJsonRejectsUnknownTypesAndBadSplashAds() throws Exception {
        // In turn: an unknown adType, an adType 1 payload with displayType 0, and an adType 2
        // value that is not JSON. All three parse to null.
        assertNull(Ad.parseJson(new JSONObject().put("adType", 9).put("value", "{}")));
        assertNull(Ad.parseJson(new JSONObject().put("adType", 1).put("value", "{\"displayType\":0}")));
        assertNull(Ad.parseJson(new JSONObject().put("adType", 2).put("value", "not json")));
    }

    @Test
    public void adIntentReadsSplashAndNativeJson() throws Exception {
        // CLOSE in "open" clears mEnabled. The interval, the experimental id and the ad list are
        // read as given, and toJson keeps the closed state.
        AdIntent closed = AdIntent.deserialize(new JSONObject().put("adType", 1)
                .put("open", AdIntent.CLOSE).put("configinter", 60000).put("experimentalId", "e1")
                .put("adInfoList", new org.json.JSONArray(Arrays.asList("a", "b"))));
        assertFalse(closed.mEnabled);
        assertEquals(60000, closed.mCheckConfigInterval);
        assertEquals("e1", closed.mExperimentalId);
        assertEquals(Arrays.asList("a", "b"), closed.mAdList);
        assertFalse(AdIntent.deserialize(closed.toJson()).mEnabled);

        // Defaults when only the type is given: enabled, no ad list, and Wi-Fi as the only allowed
        // network.
        AdIntent open = AdIntent.deserialize(new JSONObject().put("adType", 1));
        assertTrue(open.mEnabled);
        assertNull(open.mAdList);
        assertEquals(AdNetType.NETWORK_WIFI.value(), open.mAllowedNetwork);

        // With adType 2, the native type as the round trip below shows, the "open" flag is ignored
        // and the experimental id is replaced by an empty string, but dlnetstate 9 is kept.
        AdIntent nativeIntent = AdIntent.deserialize(new JSONObject().put("adType", 2)
                .put("open", AdIntent.CLOSE).put("experimentalId", "ignored").put("dlnetstate", 9)
                .put("adInfoList", new org.json.JSONArray(Arrays.asList("x"))));
        assertTrue(nativeIntent.mEnabled);
        assertEquals("", nativeIntent.mExperimentalId);
        assertEquals(9, nativeIntent.mAllowedNetwork);

        AdIntent copy = AdIntent.deserialize(nativeIntent.toJson());
        assertEquals(Arrays.asList("x"), copy.mAdList);
        assertEquals(AdType.AD_NATIVE.value(), copy.mAdType);

        // An unrecognized adType is stored as 0 with no list, and toJson writes an empty
        // adInfoList array rather than leaving it out.
        AdIntent unknown = AdIntent.deserialize(new JSONObject().put("adType", 7));
        assertEquals(0, unknown.mAdType);
        assertNull(unknown.mAdList);
        assertEquals("[]", unknown.toJson().getJSONArray("adInfoList").toString());
    }

    @Test
    public void splashConfigLooksUpPackagesByExactName() throws Exception {
        // a.b is listed twice. The lookups below return the first entry's values, so the first
        // match wins.
        SplashConfig config = SplashConfig.valueOf(new JSONObject("{\"packInfoList\":["
                + "{\"packName\":\"a.b\",\"issystem\":true,\"defimgDur\":300,\"slogan\":\"first\"},"
                + "{\"packName\":\"a.b\",\"slogan\":\"second\"},"
                + "{\"packName\":\"c.d\"}]}"));

        assertTrue(config.hasPackage("a.b"));
        // Matching is by exact name: neither a prefix such as "a" nor the empty string matches.
        assertFalse(config.hasPackage("a"));
        assertFalse(config.hasPackage(""));
        assertTrue(config.isSystemSplash("a.b"));
        assertFalse(config.isSystemSplash("c.d"));
        assertFalse(config.isSystemSplash("x.y"));
        assertEquals("first", config.getSplashSloganUrl("a.b"));
        assertEquals(300, config.getDefaultImageDuration("a.b"));
        // A listed package without defimgDur and an unlisted package both get
        // DEFAULT_IMG_SHOW_DURATION.
        assertEquals(SplashConfig.DEFAULT_IMG_SHOW_DURATION, config.getDefaultImageDuration("c.d"));
        assertEquals(SplashConfig.DEFAULT_IMG_SHOW_DURATION, config.getDefaultImageDuration("x.y"));
        // When the JSON has no timeout or interval, the config reports 1500 and
        // DEFAULT_CHECK_CONFIG_INTERVAL.
        assertEquals(1500, config.getAdTimeout());
        assertEquals(SplashConfig.DEFAULT_CHECK_CONFIG_INTERVAL, config.getCheckConfigInterval());
        assertEquals(5000, SplashConfig.valueOf(SplashConfig.valueOf(new JSONObject().put("showinter", 5000))
                .toJson()).getShowInterval());

        // Disabling a.b does not touch other names; an unlisted package still counts as enabled.
        config.setEnabled("a.b", false);
        assertFalse(config.isEnabled("a.b"));
        assertTrue(config.isEnabled("x.y"));
    }

    @Test
    public void adEventHasNamesAndSurvivesJson() throws Exception {
        // TYPE_VIDEO_REPLAY is named VIDEO_RESUME, toString returns the name, and an unknown code
        // gives UNKNOWN.
        assertEquals("CLICK", new AdEvent(AdEvent.TYPE_CLICK, null).name());
        assertEquals("VIDEO_RESUME", new AdEvent(AdEvent.TYPE_VIDEO_REPLAY, null).toString());
        assertEquals("UNKNOWN", new AdEvent(99, null).name());

        NativeAdInfo ad = NativeAdInfo.valueOf(new JSONObject().put("id", 3).put("title", "T"));
        AdEvent copy = AdEvent.valueOf(new JSONObject(new AdEvent(AdEvent.TYPE_SKIP, ad).toJsonString()));
        assertEquals(AdEvent.TYPE_SKIP, copy.mType);
        assertEquals("T", ((NativeAdInfo) copy.mAdInfo).getTitle());

        // A null adInfo is left out of the JSON, which then holds only the type.
        assertEquals("{\"type\":2}", new AdEvent(AdEvent.TYPE_SKIP, null).toJsonString());
        // Without a type the event falls back to TYPE_VIEW, and an empty adInfo object gives a
        // null mAdInfo.
        AdEvent broken = AdEvent.valueOf(new JSONObject().put("adInfo", new JSONObject()));
        assertEquals(AdEvent.TYPE_VIEW, broken.mType);
        assertNull(broken.mAdInfo);
    }

    @Test
    public void adErrorValueOfFallsBackToUnknown() {
        // Codes map to their errors. Codes outside the known set, such as 0 or 1000, give
        // ERROR_UNKNOWN.
        assertEquals(AdError.ERROR_NO_AD, AdError.valueOf(1));
        assertEquals(AdError.ERROR_SPLASH_CONFIG_NOT_READY, AdError.valueOf(7));
        assertEquals(AdError.ERROR_UNKNOWN, AdError.valueOf(0));
        assertEquals(AdError.ERROR_UNKNOWN, AdError.valueOf(1000));
    }

    @Test
    public void adNetTypeBitsTellAllowedNetworks() {
        // Networks combine as OR-ed bits. Wi-Fi plus 4G answers true only for those two checks,
        // and a mask of 0 allows nothing.
        int wifiAnd4g = AdNetType.NETWORK_WIFI.value() | AdNetType.NETWORK_4G.value();
        boolean[] allowed = {AdNetType.isWifiAllowed(wifiAnd4g), AdNetType.is2GAllowed(wifiAnd4g),
                AdNetType.is3GAllowed(wifiAnd4g), AdNetType.is4GAllowed(wifiAnd4g)};
        assertArrayEquals(new boolean[] {true, false, false, true}, allowed);
        assertFalse(AdNetType.isWifiAllowed(0));
        assertTrue(AdNetType.is2GAllowed(AdNetType.NETWORK_2G.value()));
        assertTrue(AdNetType.is3GAllowed(AdNetType.NETWORK_3G.value()));
    }
}
