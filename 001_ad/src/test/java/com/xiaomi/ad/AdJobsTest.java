/*
 * Drives each public ad job end to end under Robolectric. Each test builds the SDK class a host
 * app would call, serves ads stored in AdServer for a slot, and waits with AdTestSupport.waitFor
 * while the main looper runs. It then checks views, listener events, Analytics log lines or
 * DownloadManager requests. setUp resets every SDK singleton first, so no test sees another's
 * contexts or switches.
 */
package com.xiaomi.ad;

import static com.xiaomi.ad.AdTestSupport.adViewIn;
import static com.xiaomi.ad.AdTestSupport.logged;
import static com.xiaomi.ad.AdTestSupport.nativeAd;
import static com.xiaomi.ad.AdTestSupport.requestNativeAds;
import static com.xiaomi.ad.AdTestSupport.settle;
import static com.xiaomi.ad.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.xiaomi.ad.common.api.NativeAdRequest;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;
import com.xiaomi.ad.common.pojo.NativeAdInfo;
import com.xiaomi.ad.internal.common.LogLevel;
import com.xiaomi.ad.internal.common.module.ModuleManager;
import com.xiaomi.ad.internal.common.util.Logger;
import com.xiaomi.ad.internal.connection.AdServerSelector;
import com.xiaomi.ad.internal.connection.LocalAdServer;
import com.xiaomi.ad.server.AdServer;
import com.xiaomi.ad.ui.event.EventBus;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The ad jobs of 001_ad, each from the public class a host app calls, served by the ad-server
 * module stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    private Context mContext;
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        // This must run before anything touches the SDK, or singletons built in an earlier test
        // would keep that test's context and switches.
        AdTestSupport.resetSdk();
        mContext = RuntimeEnvironment.getApplication();
        // setup() brings the activity to resumed with a content view, which the interstitial and
        // game tests attach to.
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The order matters. One-ad tests expect the first ad, "Tea" with id 1, and the count test
        // expects Tea then Cake.
        AdServer.setAds("slot.native", Arrays.asList(nativeAd(1, "Tea"), nativeAd(2, "Cake"), nativeAd(3, "Jam")));
    }

    private NativeAdInfo loadNativeAd(String slot) throws Exception {
        // Takes the first ad of a one-ad answer. If the slot answered with an error, mAds stays
        // null and this throws.
        return requestNativeAds(mContext, slot, 1).mAds.get(0);
    }

    @Test
    public void initializeTurnsOffUpdatesAndRemoteSelectionAndTracksActive() throws Exception {
        // Fetched before initialize, so the test shows that initialize changes this very instance.
        ModuleManager modules = ModuleManager.getInstance(mContext);

        AdSdk.initialize(mContext);

        Object module = modules.loadModule(new ModuleManager.ModuleInfo("AdServer"));
        // When updates are enabled, update() clears the cache and the next load returns a new
        // Module. assertSame therefore proves that initialize turned updates off.
        modules.update();
        assertSame(module, modules.loadModule(new ModuleManager.ModuleInfo("AdServer")));
        // Selection runs on a worker thread because the test thread is the main looper's thread.
        // Getting the local server back shows that remote selection was switched off.
        assertSame(LocalAdServer.getInstance(mContext), Executors.newSingleThreadExecutor()
                .submit(() -> AdServerSelector.selectAdServer(mContext, 0)).get());
        assertTrue(logged("Analytics", "setDontUseSystemAnalytics true"));
        assertTrue(logged("Analytics", "\"type\":\"active\""));
    }

    @Test
    public void logLevelAndDebugDecideWhatIsLogged() {
        // ERROR (6) drops the warn line (5). setDebugOn then lowers the level to DEBUG (3), so the
        // later debug line is written.
        AdSdk.setLogLevel(LogLevel.ERROR);
        Logger.warn("LevelTest", "dropped");
        Logger.error("LevelTest", "kept");
        AdSdk.setDebugOn();
        Logger.debug("LevelTest", "debug kept");

        assertFalse(logged("LevelTest", "dropped"));
        assertTrue(logged("LevelTest", "kept"));
        assertTrue(logged("LevelTest", "debug kept"));
    }

    @Test
    public void nativeAdDeliversTheRequestedCountOrNoAd() throws Exception {
        // Two of the slot's three ads come back in stored order, so Jam is left out.
        List<NativeAdInfo> ads = requestNativeAds(mContext, "slot.native", 2).mAds;
        assertEquals(2, ads.size());
        assertEquals("Tea", ads.get(0).getTitle());
        assertEquals("Cake", ads.get(1).getTitle());

        AdTestSupport.NativeAdRecorder recorder = new AdTestSupport.NativeAdRecorder();
        NativeAd nativeAd = new NativeAd(mContext);
        nativeAd.setNativeAdListener(recorder);
        // A slot with no stored ads has to end in onAdError with ERROR_NO_AD, not an empty list.
        nativeAd.requestAd("slot.unknown", 1, true);
        waitFor(recorder::answered);
        assertEquals(AdError.ERROR_NO_AD, recorder.mError);
    }

    @Test
    public void nativeAdViewShowsTheAdAndReportsClicks() throws Exception {
        NativeAdView view = new NativeAdView(mContext);
        AdTestSupport.RecordingListener listener = new AdTestSupport.RecordingListener();
        view.setAdListener(listener);

        // Rendering finishes asynchronously, so the test waits for the TextView child before
        // reading its text.
        view.render(loadNativeAd("slot.native"));
        waitFor(() -> adViewIn(view) != null);
        assertEquals("Tea", adViewIn(view).getText().toString());

        // The click has to reach the listener as a TYPE_CLICK event that carries the same ad's
        // info.
        adViewIn(view).performClick();
        waitFor(() -> !listener.mEvents.isEmpty());
        assertEquals(AdEvent.TYPE_CLICK, listener.mEvents.get(0).mType);
        assertEquals("Tea", ((NativeAdInfo) listener.mEvents.get(0).mAdInfo).getTitle());
    }

    @Test
    public void detachedNativeAdViewDropsEvents() throws Exception {
        FrameLayout container = new FrameLayout(mActivity);
        mActivity.setContentView(container);
        NativeAdView view = new NativeAdView(mActivity);
        AdTestSupport.RecordingListener listener = new AdTestSupport.RecordingListener();
        view.setAdListener(listener);
        container.addView(view);
        view.render(loadNativeAd("slot.native"));
        waitFor(() -> adViewIn(view) != null);

        // After detaching, the click must produce nothing. settle() is used because waitFor can't
        // prove that something never happens.
        container.removeView(view);
        adViewIn(view).performClick();
        settle();

        assertTrue(listener.mEvents.isEmpty());
    }

    @Test
    public void adViewLoadsAndPassesFinishAndSkipToTheCreatedView() throws Exception {
        AdView view = new AdView(mContext);
        AdTestSupport.RecordingListener listener = new AdTestSupport.RecordingListener();
        view.setAdListener(listener);

        // Loading goes through a NativeAdRequest built with the host package. Both onAdLoaded and
        // the shown view are awaited.
        view.requestAd(new NativeAdRequest(mContext.getPackageName(), "slot.native"));
        waitFor(() -> listener.mLoaded && adViewIn(view) != null);
        assertEquals("Tea", adViewIn(view).getText().toString());

        // finish and skip must arrive as two events, in call order.
        view.finish();
        view.skip();
        waitFor(() -> listener.mEvents.size() == 2);
        assertEquals(AdEvent.TYPE_FINISH, listener.mEvents.get(0).mType);
        assertEquals(AdEvent.TYPE_SKIP, listener.mEvents.get(1).mType);
    }

    private PopupWindow showInterstitial(InterstitialAd ad, AdTestSupport.RecordingListener listener)
            throws Exception {
        ad.setAdListener(listener);
        ad.requestAd("slot.native");
        waitFor(() -> listener.mLoaded);
        // Shows into the activity's content frame. Robolectric records the resulting popup, whose
        // content FrameLayout holds a FrameLayout that holds the ad's TextView.
        ad.show((FrameLayout) mActivity.findViewById(android.R.id.content));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        waitFor(() -> adViewIn((FrameLayout) ((FrameLayout) popup.getContentView()).getChildAt(0)) != null);
        return popup;
    }

    @Test
    public void interstitialShowsAPopupThatAClickCloses() throws Exception {
        AdTestSupport.RecordingListener listener = new AdTestSupport.RecordingListener();
        PopupWindow popup = showInterstitial(new InterstitialAd(mActivity), listener);
        assertTrue(popup.isShowing());

        // A click closes the popup. settle() then confirms that dismissing after a click adds no
        // skip, leaving exactly one CLICK event.
        adViewIn((FrameLayout) ((FrameLayout) popup.getContentView()).getChildAt(0)).performClick();
        waitFor(() -> !popup.isShowing());
        settle();

        assertEquals(1, listener.mEvents.size());
        assertEquals(AdEvent.TYPE_CLICK, listener.mEvents.get(0).mType);
    }

    @Test
    public void interstitialDismissedWithoutClickOrSkipReportsOneSkip() throws Exception {
        AdTestSupport.RecordingListener listener = new AdTestSupport.RecordingListener();
        PopupWindow popup = showInterstitial(new InterstitialAd(mActivity), listener);

        // Dismissing with no click or skip must yield exactly one TYPE_SKIP event.
        popup.dismiss();
        settle();

        assertEquals(1, listener.mEvents.size());
        assertEquals(AdEvent.TYPE_SKIP, listener.mEvents.get(0).mType);
    }

    @Test
    public void gameAdShowsClosesOnEventsAndDownloadsOnEventSix() throws Exception {
        FrameLayout container = new FrameLayout(mActivity);
        mActivity.setContentView(container);
        AdTestSupport.RecordingListener listener = new AdTestSupport.RecordingListener();
        GameAd gameAd = new GameAd(mActivity).setAdListener(listener);
        gameAd.requestAd("slot.native");
        waitFor(() -> listener.mLoaded);

        // The game view is the container's first child. A click must remove it from the container
        // and report TYPE_CLICK.
        gameAd.show(container);
        GameAdView view = (GameAdView) container.getChildAt(0);
        waitFor(() -> adViewIn(view) != null);
        adViewIn(view).performClick();
        waitFor(() -> container.getChildCount() == 0);
        assertEquals(AdEvent.TYPE_CLICK, listener.mEvents.get(0).mType);

        gameAd.show(container);
        waitFor(() -> adViewIn(view) != null);
        // The slot.next ad has its own package and a next.apk URL, so the URL assertion shows
        // which ad the download belongs to.
        AdServer.setAds("slot.next", Arrays.asList(NativeAdInfo.valueOf(new JSONObject().put("id", 9)
                .put("packageName", "com.example.next").put("actionUrl", "http://example.com/next.apk")).serialize()));
        listener.mLoaded = false;
        gameAd.requestAd("slot.next");
        waitFor(() -> listener.mLoaded);
        // Posting the download event through EventBus has to close the view and enqueue exactly
        // one download. That download uses game.apk from the ad being shown, not next.apk from the
        // ad loaded afterwards.
        EventBus.getDefault().post("{\"type\":" + AdEvent.TYPE_APP_START_DOWNLOAD + "}");
        waitFor(() -> container.getChildCount() == 0);
        DownloadManager downloads = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("http://example.com/game.apk", shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void videoAdShowsTheAdInTheGivenGroup() throws Exception {
        FrameLayout container = new FrameLayout(mActivity);
        AdTestSupport.RecordingListener listener = new AdTestSupport.RecordingListener();
        VideoAd videoAd = new VideoAd(mActivity).setAdListener(listener);
        videoAd.requestAd("slot.native");
        waitFor(() -> listener.mLoaded);

        // show() has to add a NativeAdView as the group's first child, rendering the first ad.
        videoAd.show(container);

        NativeAdView view = (NativeAdView) container.getChildAt(0);
        waitFor(() -> adViewIn(view) != null);
        assertEquals("Tea", adViewIn(view).getText().toString());
    }

    @Test
    public void preloadRequestsAnAdForGameAndVideo() throws Exception {
        // Debug is turned on so NativeAd's debug "onNativeAd" line is written. Clearing ShadowLog
        // before each preload means the second wait is satisfied only by VideoAd's own request.
        AdSdk.setDebugOn();
        ShadowLog.clear();
        GameAd.preload(mContext, "slot.native");
        waitFor(() -> logged("NativeAd", "onNativeAd"));

        ShadowLog.clear();
        VideoAd.preload(mContext, "slot.native");
        waitFor(() -> logged("NativeAd", "onNativeAd"));
    }

    @Test
    public void trackerSendsViewOrClickMonitorUrls() throws Exception {
        NativeAdInfo ad = loadNativeAd("slot.native");

        // Each call has to log one Analytics event that names its type and carries that ad's
        // monitor URL. For ad 1 these are /view/1 and /click/1. org.json escapes "/" as "\/",
        // which is why the expected strings are escaped.
        Tracker.track(mContext, AdEvent.TYPE_VIEW, ad);
        Tracker.track(mContext, AdEvent.TYPE_CLICK, ad);

        assertTrue(logged("Analytics", "\"e\":\"VIEW\"", "\"_ad_monitor_\":[\"http:\\/\\/example.com\\/view\\/1\"]"));
        assertTrue(logged("Analytics", "\"e\":\"CLICK\"", "\"_ad_monitor_\":[\"http:\\/\\/example.com\\/click\\/1\"]"));
    }
}
