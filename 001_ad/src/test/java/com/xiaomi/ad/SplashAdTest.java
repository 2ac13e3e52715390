/*
 * Checks the splash flow on a device where no system ad service is installed. Each test resets the
 * SDK, builds a fresh activity, and serves one splash ad for the app's package, with no splash
 * config unless the test sets one. startSplash places a new container as the activity's content
 * and starts a SplashAd in it. The tests then wait on the recording listener or on the container's
 * view tree. Every splash request triggers one config refresh, so each test ends by waiting for as
 * many refreshes as it made requests.
 */
package com.xiaomi.ad;

import static com.xiaomi.ad.AdTestSupport.splashAd;
import static com.xiaomi.ad.AdTestSupport.splashConfig;
import static com.xiaomi.ad.AdTestSupport.waitFor;
import static com.xiaomi.ad.AdTestSupport.waitForSplashRefreshes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;
import com.xiaomi.ad.exception.OnMainThreadException;
import com.xiaomi.ad.internal.common.SplashConfigStore;
import com.xiaomi.ad.server.AdServer;
import com.xiaomi.ad.ui.event.EventBus;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Splash ads on a device without the system ad service: the app's splash config is the asset
 * splash_config.json of the test app, which lists this package.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    private Activity mActivity;
    private String mPackage;

    @Before
    public void setUp() throws Exception {
        // Resetting first keeps SDK singletons, such as the config store and the event bus
        // subscribers, from carrying state between tests.
        AdTestSupport.resetSdk();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mPackage = mActivity.getPackageName();
        AdServer.setAds(mPackage, Arrays.asList(splashAd(11)));
        // A null config means the server answers without a splash config; only the tests that need
        // one set it.
        AdServer.setSplashConfig(mPackage, null);
    }

    /**
     * Records onAdSystem next to what RecordingListener already records. The flag is volatile so
     * the test thread, polling in waitFor, sees a write made on another thread.
     */
    private static class SplashListener extends AdTestSupport.RecordingListener
            implements SplashAd.SplashAdListener {
        volatile boolean mSystem;

        @Override
        public void onAdSystem() {
            mSystem = true;
        }
    }

    /**
     * Reassigned by every startSplash call; the waitFor lambdas read it, so they always look at
     * the latest splash's container.
     */
    private FrameLayout mContainer;

    /**
     * Each call replaces the activity's content view with a new empty container, so child counts
     * checked afterwards belong only to this splash.
     */
    private SplashAd startSplash(SplashListener listener) {
        mContainer = new FrameLayout(mActivity);
        mActivity.setContentView(mContainer);
        SplashAd splash = new SplashAd(mActivity, mContainer);
        splash.setAdListener(listener);
        splash.requestAd();
        return splash;
    }

    @Test
    public void appConfigShowsTheDefaultSplashThenTheAd() throws Exception {
        // The SDK is initialized before the request here; the next test skips this and gets an
        // error on its first request.
        AdSdk.initialize(mActivity);
        SplashListener listener = new SplashListener();
        SplashAd splash = startSplash(listener);

        // The AdView is the container's first child. It counts as ready once it holds two
        // children, and its first child is a TextView showing the package name.
        waitFor(() -> listener.mLoaded && ((AdView) mContainer.getChildAt(0)).getChildCount() == 2);
        AdView adView = (AdView) mContainer.getChildAt(0);
        assertEquals(mPackage, ((TextView) adView.getChildAt(0)).getText().toString());
        assertTrue(splash.isShowing());
        // One splash request, so one config refresh.
        waitForSplashRefreshes(1);
    }

    @Test
    public void noConfigGivesAnErrorThenTheModuleConfigKeptIsUsed() throws Exception {
        // Served config: the package listed as not a system splash, with a 60000 ms check
        // interval.
        AdServer.setSplashConfig(mPackage, splashConfig(mPackage, false, 60000));
        SplashListener first = new SplashListener();
        SplashAd splash = startSplash(first);
        // Without initialization, the first request fails with ERROR_SPLASH_CONFIG_NOT_READY and
        // adds nothing to the container, but it still leads the store to fetch and keep the
        // server's config.
        waitFor(() -> !first.mErrors.isEmpty());
        assertEquals(AdError.ERROR_SPLASH_CONFIG_NOT_READY, first.mErrors.get(0));
        assertEquals(0, mContainer.getChildCount());
        assertFalse(splash.isShowing());
        waitFor(() -> SplashConfigStore.getInstance(mActivity).getLocalSplashConfig() != null);

        // The second request finds the kept config, so it loads without errors and without
        // onAdSystem, because the config marks the package as not a system splash.
        SplashListener second = new SplashListener();
        startSplash(second);
        waitFor(() -> second.mLoaded);
        assertTrue(second.mErrors.isEmpty());
        assertFalse(second.mSystem);
        // Two requests, two refreshes.
        waitForSplashRefreshes(2);
    }

    @Test
    public void closingEventsRemoveTheSplashAndReachTheListener() throws Exception {
        AdSdk.initialize(mActivity);
        // Every type here ends the splash. Each one gets its own fresh splash and listener in the
        // loop.
        int[] closing = {AdEvent.TYPE_CLICK, AdEvent.TYPE_SKIP, AdEvent.TYPE_FINISH,
                AdEvent.TYPE_INTERRUPT, AdEvent.TYPE_CLICK_CUSTOMIZE};
        for (int type : closing) {
            SplashListener listener = new SplashListener();
            SplashAd splash = startSplash(listener);
            waitFor(() -> ((AdView) mContainer.getChildAt(0)).getChildCount() == 2);

            // The event goes onto the bus as the JSON form that AdEvent.toJsonString produces, for
            // example {"type":2}.
            EventBus.getDefault().post("{\"type\":" + type + "}");

            waitFor(() -> !listener.mEvents.isEmpty());
            assertEquals(type, listener.mEvents.get(0).mType);
            assertEquals(0, mContainer.getChildCount());
            assertFalse(splash.isShowing());
        }
        // One refresh per loop pass, so five in all.
        waitForSplashRefreshes(closing.length);
    }

    @Test
    public void skipAndFinishReachTheAdViewAndTheGuardRemovesTheSplash() throws Exception {
        AdSdk.initialize(mActivity);
        int[] expected = {AdEvent.TYPE_SKIP, AdEvent.TYPE_FINISH};
        for (int type : expected) {
            SplashListener listener = new SplashListener();
            SplashAd splash = startSplash(listener);
            waitFor(() -> ((AdView) mContainer.getChildAt(0)).getChildCount() == 2);
            // Skip and finish are called on the SplashAd itself, and the listener must still
            // receive the matching event type.
            if (type == AdEvent.TYPE_SKIP) {
                splash.skip();
            } else {
                splash.finish();
            }
            waitFor(() -> !listener.mEvents.isEmpty());
            assertEquals(type, listener.mEvents.get(0).mType);
        }

        SplashListener listener = new SplashListener();
        SplashAd splash = startSplash(listener);
        waitFor(() -> listener.mLoaded);
        assertTrue(splash.isShowing());
        // Nothing closes this last splash, so the main looper is advanced six seconds. That is
        // long enough for the guard to remove the splash on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(splash.isShowing());
        assertEquals(0, mContainer.getChildCount());
        // Two loop passes plus the guarded splash give three refreshes.
        waitForSplashRefreshes(expected.length + 1);
    }

    @Test
    public void configStoreKeepsWhatTheServerAnswersUntilItExpires() throws Exception {
        SplashConfigStore store = SplashConfigStore.getInstance(mActivity);
        // A store that has never fetched counts as expired. Saving an empty string leaves no local
        // config.
        assertTrue(store.isConfigExpired());
        store.saveSplashConfig("");
        assertNull(store.getLocalSplashConfig());

        // A 200 ms check interval, so the config expires within the test.
        String config = splashConfig(mPackage, false, 200);
        AdServer.setSplashConfig(mPackage, config);
        // requestConfig runs on a worker thread, and get() blocks until it has stored the server's
        // answer.
        Executors.newSingleThreadExecutor().submit(store::requestConfig).get();
        assertEquals(config, store.getLocalSplashConfig());
        assertFalse(store.isConfigExpired());
        // 300 ms is past the 200 ms interval, so the store reports the config as expired again.
        Thread.sleep(300);
        assertTrue(store.isConfigExpired());
    }

    @Test
    public void hasSystemSplashIsFalseWithoutTheServiceAndRefusesTheMainThread() throws Exception {
        AdServer.setSplashConfig(mPackage, splashConfig(mPackage, true, 60000));
        // Even though the config flags the package as a system splash, the answer is false,
        // because no system service is installed.
        assertFalse(Executors.newSingleThreadExecutor()
                .submit(() -> Feature.hasSystemSplash(mActivity)).get());
        try {
            // The same call on the test's main thread must throw OnMainThreadException instead of
            // returning.
            Feature.hasSystemSplash(mActivity);
            fail("ran on the main thread");
        } catch (Exception e) {
            assertTrue(e instanceof OnMainThreadException);
        }
    }
}
