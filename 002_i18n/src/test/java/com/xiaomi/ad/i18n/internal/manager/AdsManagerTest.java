/*
 * Robolectric tests that drive AdsManager with content registered through
 * InMobiNative.setAdContent and NativeAd.setAd, then check callbacks, ShadowLog lines and started
 * activities. They cover the InMobi asynchronous path from item to click and the mapping of InMobi
 * statuses to SDK error codes. They also check that a cache fills on first use and does not retry
 * after no fill, and that the FbAdsManager cache hands out its oldest entry while dropping stale
 * ones.
 */
package com.xiaomi.ad.i18n.internal.manager;

import static com.xiaomi.ad.i18n.I18nTestSupport.fbAd;
import static com.xiaomi.ad.i18n.I18nTestSupport.inmobiContent;
import static com.xiaomi.ad.i18n.I18nTestSupport.logged;
import static com.xiaomi.ad.i18n.I18nTestSupport.settle;
import static com.xiaomi.ad.i18n.I18nTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.facebook.ads.NativeAd;
import com.inmobi.ads.InMobiAdRequestStatus.StatusCode;
import com.inmobi.ads.InMobiNative;
import com.xiaomi.ad.i18n.I18nTestSupport.RecordingListener;
import com.xiaomi.ad.i18n.internal.utils.AdsBlocker;
import com.xiaomi.ad.i18n.sdk.AdError;
import com.xiaomi.ad.i18n.sdk.NativeAdItem;

import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The InMobi managers' own loads through AdsManager, and the cache rules the sync managers rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    private Application mContext;
    private AdsManager mManager;

    @Before
    public void setUp() throws Exception {
        mContext = RuntimeEnvironment.getApplication();
        mManager = new AdsManager(mContext);
        // Placement 2001 answers with the Cocoa ad in every test; other ids get their content or
        // error inside each test.
        InMobiNative.setAdContent(2001, inmobiContent("Cocoa"));
    }

    /**
     * Each call reuses placement 2002 with a new status and a new listener, and returns the
     * numeric code of the first error.
     */
    private int inmobiError(StatusCode status) throws Exception {
        InMobiNative.setError(2002, status);
        RecordingListener listener = new RecordingListener();
        mManager.loadNativeAds(2002L, listener);
        waitFor(listener::answered);
        return listener.mErrors.get(0).getErrorCode();
    }

    @Test
    public void inmobiAsyncItemsReachTheirAdForClicksPausesAndBinding() throws Exception {
        RecordingListener listener = new RecordingListener();
        mManager.loadNativeAds(2001L, listener);
        waitFor(listener::answered);
        NativeAdItem item = listener.mItems.get(0);
        assertEquals("Cocoa", item.getTitle());
        // The async InMobi manager records the item it delivered, so the id resolves to
        // INMOBI_ASYNC rather than INMOBI.
        assertEquals(AdsManager.AdsSrc.INMOBI_ASYNC, mManager.getAdsSrc(item.getAdId()));

        mManager.bind(new View(mContext), item);
        mManager.onPause(item);
        mManager.resume(item);
        mManager.trackClick(item);
        // The click opens the landing page by starting an activity, and the loop waits for that
        // start before reading the logs.
        waitFor(() -> shadowOf(mContext).peekNextStartedActivity() != null);

        // A count of exactly one, although both InMobi managers receive the item, shows the sync
        // manager did nothing with this async item.
        assertEquals(1, logged("InMobi", "reportAdClick 2001"));
        assertEquals(1, logged("InMobi", "bind 2001"));
        assertEquals(1, logged("InMobi", "pause 2001"));
        assertEquals(1, logged("InMobi", "resume 2001"));
        Intent browser = shadowOf(mContext).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/landing", browser.getDataString());
        // An id next to a real one is claimed by no manager.
        assertEquals(AdsManager.AdsSrc.UNKNOWN, mManager.getAdsSrc(item.getAdId() + 1));
    }

    @Test
    public void inmobiAsyncErrorsMapToTheSdkCodes() throws Exception {
        assertEquals(AdError.AdErrorCode.REQUEST_TIMED_OUT_ERROR.getErrorCode(), inmobiError(StatusCode.REQUEST_TIMED_OUT));
        assertEquals(AdError.AdErrorCode.LOAD_TOO_FREQUENTLY_ERROR.getErrorCode(), inmobiError(StatusCode.EARLY_REFRESH_REQUEST));
        assertEquals(AdError.AdErrorCode.AD_ACTIVE_ERROR.getErrorCode(), inmobiError(StatusCode.AD_ACTIVE));
        // NO_ERROR arriving as a failure has no SDK counterpart and maps to UNKNOWN_ERROR.
        assertEquals(AdError.AdErrorCode.UNKNOWN_ERROR.getErrorCode(), inmobiError(StatusCode.NO_ERROR));

        // Content without landingURL comes back as INTERNAL_ERROR instead of an item.
        InMobiNative.setAdContent(2004, "{\"title\":\"No landing page\"}");
        RecordingListener unparsed = new RecordingListener();
        mManager.loadNativeAds(2004L, unparsed);
        waitFor(unparsed::answered);
        assertEquals(AdError.AdErrorCode.INTERNAL_ERROR.getErrorCode(), unparsed.mErrors.get(0).getErrorCode());

        RecordingListener unknown = new RecordingListener();
        // A placement with nothing registered answers NO_FILL_ERROR.
        mManager.loadNativeAds(2999L, unknown);
        waitFor(unknown::answered);
        assertEquals(AdError.AdErrorCode.NO_FILL_ERROR.getErrorCode(), unknown.mErrors.get(0).getErrorCode());
    }

    @Test
    public void cachesFillOnFirstUseAndStopReloadingOnNoFill() throws Exception {
        // The first call finds an empty cache, returns null and starts a load. The item can be
        // taken only after the load logs its cache put.
        assertNull(mManager.getNativeAds(2001L));
        waitFor(() -> logged("MiAdsSdk_i18n", "Put Ads to Cache succeed!") == 1);
        NativeAdItem item = mManager.getNativeAds(2001L);
        assertEquals("Cocoa", item.getTitle());
        // Items served from the cache resolve to INMOBI, not INMOBI_ASYNC.
        assertEquals(AdsManager.AdsSrc.INMOBI, mManager.getAdsSrc(item.getAdId()));

        InMobiNative.setError(2003, StatusCode.NO_FILL);
        assertNull(mManager.getNativeAds(2003L));
        waitFor(() -> logged("MiAdsSdk_i18n", "AdLoadFailed! NO_FILL") >= 1);
        // A second of looper time with no further failure shows that a NO_FILL schedules no
        // reload; only the next get starts one.
        settle();
        assertEquals(1, logged("MiAdsSdk_i18n", "AdLoadFailed! NO_FILL"));
        assertNull(mManager.getNativeAds(2003L));
        waitFor(() -> logged("MiAdsSdk_i18n", "AdLoadFailed! NO_FILL") == 2);

        // The same check for the Facebook cache: one error line, and no retry during the following
        // second.
        assertNull(new FbAdsManager(mContext, new AdsBlocker()).getNativeAds("fb_none"));
        waitFor(() -> logged("MiAdsSdk_i18n", "ErrorCode: 1001") >= 1);
        settle();
        assertEquals(1, logged("MiAdsSdk_i18n", "ErrorCode: 1001"));
    }

    @Test
    public void theOldestCachedAdIsTakenAndAdsOlderThanAnHourAreDropped() throws Exception {
        FbAdsManager fb = new FbAdsManager(mContext, new AdsBlocker());
        NativeAd.setAd("fb_cache", fbAd("fb-c", "Fresh"));
        NativeAdItem threeHours = new NativeAdItem();
        NativeAdItem twoHours = new NativeAdItem();
        long now = System.currentTimeMillis();
        // Entries are put straight into the cache, keyed two and three hours before now, without
        // any load.
        fb.mCachedAds.put("fb_cache", new TreeMap<>());
        fb.mCachedAds.get("fb_cache").put(now - 2 * 3600 * 1000, twoHours);
        fb.mCachedAds.get("fb_cache").put(now - 3 * 3600 * 1000, threeHours);

        // The three-hour entry is handed out as the oldest. The map is empty afterwards, so the
        // two-hour entry was dropped as well.
        assertSame(threeHours, fb.getNativeAds("fb_cache"));
        assertTrue(fb.mCachedAds.get("fb_cache").isEmpty());
        // Handing out an entry makes its id count as a Facebook ad for getAdsSrc.
        assertTrue(fb.isFbAds(threeHours.getAdId()));

        // The refill started by the earlier get has not arrived yet, so this get returns null.
        // Fresh appears only after waitFor lets that load put it in the cache.
        assertNull(fb.getNativeAds("fb_cache"));
        waitFor(() -> !fb.mCachedAds.get("fb_cache").isEmpty());
        assertEquals("Fresh", fb.getNativeAds("fb_cache").getTitle());
    }
}
