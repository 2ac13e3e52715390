/*
 * Robolectric tests of the public MiAdsSDK entry point, each starting from an uninitialized
 * singleton and a fresh activity. init reads the placement asset into AdsSlotManager. The tests
 * then load ads synchronously from the cache and asynchronously through listeners, and check how
 * network error codes and the blocker map to AdError codes. Finally they follow binding, clicks,
 * closes and debug settings through the lines these leave in ShadowLog.
 */
package com.xiaomi.ad.i18n.sdk;

import static com.xiaomi.ad.i18n.I18nTestSupport.fbAd;
import static com.xiaomi.ad.i18n.I18nTestSupport.logged;
import static com.xiaomi.ad.i18n.I18nTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.xiaomi.ad.i18n.I18nTestSupport.RecordingListener;
import com.xiaomi.ad.i18n.internal.manager.AdsSlotManager;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The jobs of MiAdsSDK, with the test app's placement_id asset:
 * slot 101 is fb_101, InMobi 1001 and ab_101; slot 102 is fb_102 and ab_102; slot 105 is fb_105.
 */
@RunWith(RobolectricTestRunner.class)
public class MiAdsSDKTest {
    private Activity mActivity;
    private MiAdsSDK mSdk;

    @Before
    public void setUp() throws Exception {
        // sInstance is cleared by reflection so each test begins before init, which the first test
        // needs for getInstance to throw.
        Field instance = MiAdsSDK.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Slot 101's Facebook placement answers with Green tea unless a test changes it.
        NativeAd.setAd("fb_101", fbAd("fb-1", "Green tea"));
    }

    private void init() {
        MiAdsSDK.init(mActivity);
        mSdk = MiAdsSDK.getInstance();
    }

    private NativeAdItem load(long slot) throws Exception {
        RecordingListener listener = new RecordingListener();
        mSdk.loadNativeAds(slot, listener);
        waitFor(listener::answered);
        // Null means the listener received an error instead of an item.
        return listener.mItems.isEmpty() ? null : listener.mItems.get(0);
    }

    private AdError.AdErrorCode fbError(int fbCode) throws Exception {
        NativeAd.setError("fb_102", fbCode);
        RecordingListener listener = new RecordingListener();
        mSdk.loadNativeAds(102, listener);
        waitFor(listener::answered);
        // Turns the numeric code back into its constant by position. This holds only while the
        // constants' codes start at 1001 and rise by one in declaration order.
        return AdError.AdErrorCode.values()[listener.mErrors.get(0).getErrorCode() - 1001];
    }

    @Test
    public void initIsNeededAndReadsThePlacementFile() {
        try {
            // Before init the singleton does not exist, and getInstance throws
            // IllegalStateException.
            MiAdsSDK.getInstance();
            fail("getInstance before init");
        } catch (IllegalStateException expected) {
        }
        init();

        AdsSlotManager slots = AdsSlotManager.getInstance();
        assertEquals(101, slots.getSlotId("fb_101"));
        // Slot 101 has both a Facebook and an InMobi placement, and each resolves through its own
        // overload.
        assertEquals(101, slots.getSlotId(1001L));
        assertEquals(102, slots.getSlotId("fb_102"));
        assertEquals(105, slots.getSlotId("fb_105"));
        assertEquals(AdsSlotManager.UNKNOWN_SLOT_ID, slots.getSlotId("fb_x"));
        assertEquals(AdsSlotManager.UNKNOWN_SLOT_ID, slots.getSlotId("fb_104"));
        // ab_101, the AdMob placement of slot 101, still gives UNKNOWN_SLOT_ID, so the String map
        // holds only Facebook ids.
        assertEquals(AdsSlotManager.UNKNOWN_SLOT_ID, slots.getSlotId("ab_101"));
    }

    @Test
    public void getNativeAdsServesFromTheCacheThatTheFirstCallFills() throws Exception {
        init();
        // Null on the first call, while the cache fills in the background.
        assertNull(mSdk.getNativeAds(101));

        waitFor(() -> logged("MiAdsSdk_i18n", "Put Ads to Cache succeed!") == 1);
        NativeAdItem item = mSdk.getNativeAds(101);

        assertEquals("Green tea", item.getTitle());
        // The cached item carries slot 101 and a retrieval time set when it was retrieved.
        assertEquals(101, item.getSlotId());
        assertTrue(item.getAdsRetrievedTime() > 0);
    }

    @Test
    public void loadNativeAdsGivesTheParsedItem() throws Exception {
        init();
        NativeAdItem item = load(101);

        assertEquals("Green tea", item.getTitle());
        assertEquals("About Green tea", item.getDes());
        assertEquals("Install", item.getCta());
        assertEquals("http://example.com/icon.png", item.getIconUrl());
        assertEquals("http://example.com/cover.png", item.getImgUrl());
        assertEquals(4.5, item.getRatingValue(), 0);
        assertEquals(5, item.getRatingScale(), 0);
        assertEquals(101, item.getSlotId());

        // Once the item has expired, the next load for the slot logs destroy of fb-1 exactly once.
        item.setExpireTime(0);
        load(101);
        assertEquals(1, logged("FacebookAds", "destroy fb-1"));
    }

    @Test
    public void loadErrorsMapToTheSdkCodes() throws Exception {
        init();
        assertEquals(AdError.AdErrorCode.NETWORK_ERROR, fbError(com.facebook.ads.AdError.NETWORK_ERROR_CODE));
        assertEquals(AdError.AdErrorCode.NO_FILL_ERROR, fbError(com.facebook.ads.AdError.NO_FILL_ERROR_CODE));
        assertEquals(AdError.AdErrorCode.LOAD_TOO_FREQUENTLY_ERROR,
                fbError(com.facebook.ads.AdError.LOAD_TOO_FREQUENTLY_ERROR_CODE));
        assertEquals(AdError.AdErrorCode.SERVER_ERROR, fbError(com.facebook.ads.AdError.SERVER_ERROR_CODE));
        assertEquals(AdError.AdErrorCode.INTERNAL_ERROR, fbError(com.facebook.ads.AdError.INTERNAL_ERROR_CODE));
        // A code the mapping does not list becomes UNKNOWN_ERROR.
        assertEquals(AdError.AdErrorCode.UNKNOWN_ERROR, fbError(9999));

        NativeAd.setAd("fb_102", fbAd("fb-2", "The new iPhone"));
        RecordingListener blocked = new RecordingListener();
        mSdk.loadNativeAds(102, blocked);
        waitFor(blocked::answered);
        // No words were added in this test, yet this title is refused with AD_BLOCKED_ERROR.
        assertEquals(AdError.AdErrorCode.AD_BLOCKED_ERROR.getErrorCode(), blocked.mErrors.get(0).getErrorCode());
    }

    @Test
    public void loadNativeAdsForAdmobGivesTheItemOrItsError() throws Exception {
        init();
        AdLoader.setAd("ab_101", new JSONObject().put("headline", "Jam").put("body", "Sweet")
                .put("cta", "Buy").put("image", "http://example.com/jam.png").put("rating", 4.0));
        RecordingListener listener = new RecordingListener();
        // The AdMob path takes the slot, here 101, and loads its placement ab_101 from the asset.
        mSdk.loadNativeAdsForAdmob(101, listener);
        waitFor(listener::answered);
        NativeAdItem item = listener.mItems.get(0);
        assertEquals("Jam", item.getTitle());
        assertEquals("http://example.com/jam.png", item.getImgUrl());

        AdLoader.setError("ab_102", AdRequest.ERROR_CODE_NETWORK_ERROR);
        RecordingListener failed = new RecordingListener();
        mSdk.loadNativeAdsForAdmob(102, failed);
        waitFor(failed::answered);
        // ERROR_CODE_NETWORK_ERROR reaches NETWORK_ERROR through AdmobAsyncAdsManager.onError.
        assertEquals(AdError.AdErrorCode.NETWORK_ERROR.getErrorCode(), failed.mErrors.get(0).getErrorCode());
    }

    @Test
    public void blockedWordsCanBeAddedAndRemoved() throws Exception {
        init();
        mSdk.addAdsBlockedWords(Arrays.asList("tea"));
        // Green tea contains the added word, so the load ends in an error and the helper returns
        // null.
        assertNull(load(101));

        mSdk.removeAdsBlockedWords(Arrays.asList("tea"));
        assertNotNull(load(101));
    }

    @Test
    public void boundViewsTrackViewAndClickUntilUnbound() throws Exception {
        init();
        NativeAdItem item = load(101);
        FrameLayout content = new FrameLayout(mActivity);
        mActivity.setContentView(content);
        View view = new View(mActivity);

        // The view is bound first and attached afterwards. One VIEW and one CLICK are then logged
        // with source FB_ASYNC, because the item came from the async Facebook manager, and with
        // slot 101.
        mSdk.bind(view, item);
        content.addView(view);
        view.performClick();
        assertEquals(1, logged("Analytics", "\"e\":\"VIEW\"", "\"src\":\"FB_ASYNC\"", "\"si\":101"));
        assertEquals(1, logged("Analytics", "\"e\":\"CLICK\"", "\"src\":\"FB_ASYNC\""));
        assertEquals(1, logged("FacebookAds", "registerViewForInteraction fb-1"));

        // After unbind, re-attaching and clicking add no events, so the counts stay at one, and
        // the Facebook ad's view is unregistered once.
        mSdk.unbind(view, item);
        content.removeView(view);
        content.addView(view);
        view.performClick();
        assertEquals(1, logged("Analytics", "\"e\":\"VIEW\""));
        assertEquals(1, logged("Analytics", "\"e\":\"CLICK\""));
        assertEquals(1, logged("FacebookAds", "unregisterView fb-1"));
    }

    @Test
    public void clicksAndClosesAreTracked() throws Exception {
        init();
        NativeAdItem item = load(101);

        mSdk.handleClick(item);
        mSdk.handleCloseAd(item);
        // A null item is accepted without throwing and adds no CLOSE event.
        mSdk.handleCloseAd(null);

        assertEquals(1, logged("Analytics", "\"e\":\"CLICK-UR\"", "\"src\":\"FB_ASYNC\""));
        assertEquals(1, logged("Analytics", "\"e\":\"CLOSE\""));
    }

    @Test
    public void testDevicesAndDebugLogReachTheirSdks() {
        init();
        // Each setting reaches its network's SDK once: the test device goes to Facebook and debug
        // logging goes to InMobi.
        mSdk.addTestDevice("device-1");
        mSdk.enableDebugLog();

        assertEquals(1, logged("FacebookAds", "addTestDevice device-1"));
        assertEquals(1, logged("InMobi", "setLogLevel DEBUG"));
    }
}
