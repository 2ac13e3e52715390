/*
 * Shared helpers for the job tests. They build ads in the ad server's wire form and reset SDK
 * singletons by reflection. They also poll the main looper until SDK work finished on worker
 * threads has posted back, search Robolectric's log, and record listener callbacks. Recorder
 * fields are volatile or copy-on-write, so values written by callbacks on any thread are visible
 * to the polling test thread.
 */
package com.xiaomi.ad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;
import com.xiaomi.ad.common.pojo.NativeAdInfo;
import com.xiaomi.ad.common.pojo.SplashAdInfo;
import com.xiaomi.ad.internal.common.AppInfoProvider;
import com.xiaomi.ad.internal.connection.AdServerSelector;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

/**
 * Shared pieces of the SDK's job tests: ads as the ad server hands them out, waiting for the
 * SDK's worker threads while the main looper runs, and a listener that records what it hears.
 */
public final class AdTestSupport {

    /**
     * A native ad in the module's wire form (Ad.toJson).
     */
    public static String nativeAd(long id, String title) throws Exception {
        // Every ad shares one package and the game.apk URL, while monitor URLs follow the id. For
        // example, id 2 gives .../view/2 and .../click/2.
        NativeAdInfo info = NativeAdInfo.valueOf(new JSONObject().put("id", id).put("title", title)
                .put("packageName", "com.example.game").put("actionUrl", "http://example.com/game.apk")
                .put("viewMonitorUrls", new JSONArray().put("http://example.com/view/" + id))
                .put("clickMonitorUrls", new JSONArray().put("http://example.com/click/" + id)));
        return info.serialize();
    }

    /**
     * A splash ad in the module's wire form.
     */
    public static String splashAd(long id) throws Exception {
        return SplashAdInfo.valueOf(new JSONObject().put("id", id)
                .put("displayType", SplashAdInfo.AD_TYPE_ONLINE).put("imgUrl", "http://example.com/s.png"))
                .toJson().toString();
    }

    public static String splashConfig(String packageName, boolean system, long checkInterval)
            throws Exception {
        // For ("com.example.app", true, 60000), this produces configinter 60000 and a one-entry
        // packInfoList naming that package as a system package.
        return new JSONObject().put("configinter", checkInterval).put("packInfoList", new JSONArray()
                .put(new JSONObject().put("packName", packageName).put("issystem", system))).toString();
    }

    /**
     * Starts the SDK afresh, as a new process of the host app would: its singletons and switches
     * go back to their first state.
     */
    public static void resetSdk() throws Exception {
        // Each pair names a class and its private static field. If either is renamed,
        // Class.forName or getDeclaredField throws and every test's setUp fails.
        String[][] singletons = {{"com.xiaomi.ad.AdSdk", "sContext"},
                {"com.xiaomi.ad.internal.connection.LocalAdServer", "sInstance"},
                {"com.xiaomi.ad.internal.connection.RemoteAdServer", "sInstance"},
                {"com.xiaomi.ad.internal.common.module.ModuleManager", "sInstance"},
                {"com.xiaomi.ad.internal.common.SplashConfigStore", "sInstance"}};
        for (String[] singleton : singletons) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            // A null field makes the next getInstance build a fresh object, as in a new process.
            field.set(null, null);
        }
        AppInfoProvider.setContext(null);
        // Restores the defaults that an initialize call in an earlier test may have changed.
        AdServerSelector.setRemoteEnabled(true);
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs callbacks that workers posted to the main looper before the condition is
            // read. A condition that already holds returns after one idle.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Sleeping briefly gives worker threads time to progress between polls.
            Thread.sleep(5);
        }
    }

    /**
     * Runs the main looper for a while, for checks that something does not happen.
     */
    public static void settle() throws InterruptedException {
        // Always takes the full 300 ms, so callers can only check for absence, never wait for an
        // event.
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    /**
     * Whether one message of the tag holds all the texts.
     */
    public static boolean logged(String tag, String... texts) {
        // Every text must appear in the same message. Texts split across two messages give false.
        // With no texts, any message under the tag gives true.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            boolean all = true;
            for (String text : texts) {
                all &= item.msg.contains(text);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /**
     * Waits until the config refreshes that the given number of splash requests queue have asked
     * the module (twice each), so that no SDK thread of a test outlives it.
     */
    public static void waitForSplashRefreshes(int requests) throws InterruptedException {
        // The count must match exactly. For example, 3 requests need 6 "getSplashConfig" lines,
        // and extra lines keep the count from ever matching until the wait times out.
        waitFor(() -> ShadowLog.getLogsForTag("LocalAdServer").stream()
                .filter(item -> item.msg.startsWith("getSplashConfig")).count() == 2L * requests);
    }

    /**
     * The module's ad view that an SDK view shows, or null.
     */
    public static TextView adViewIn(ViewGroup parent) {
        // Looks only at the first child and only accepts a TextView. Anything else yields null.
        return parent.getChildCount() > 0 && parent.getChildAt(0) instanceof TextView
                ? (TextView) parent.getChildAt(0) : null;
    }

    /**
     * Requests native ads as a host app does and waits for the answer.
     */
    public static NativeAdRecorder requestNativeAds(Context context, String slot, int count)
            throws InterruptedException {
        NativeAdRecorder recorder = new NativeAdRecorder();
        NativeAd nativeAd = new NativeAd(context);
        nativeAd.setNativeAdListener(recorder);
        // Uses the two-argument requestAd, unlike the three-argument call in the no-ad test.
        nativeAd.requestAd(slot, count);
        waitFor(recorder::answered);
        return recorder;
    }

    public static class NativeAdRecorder implements NativeAd.NativeAdListener {
        public volatile List<NativeAdInfo> mAds;
        public volatile AdError mError;

        @Override
        public void onNativeAd(List<NativeAdInfo> adList) {
            mAds = adList;
        }

        @Override
        public void onAdError(AdError error) {
            mError = error;
        }

        public boolean answered() {
            // Either callback counts as an answer, so waitFor stops on an error as well as on ads.
            return mAds != null || mError != null;
        }
    }

    public static class RecordingListener implements AdListener {
        public volatile boolean mLoaded;
        /**
         * Copy-on-write lists let callbacks append from any thread while the test thread iterates
         * and reads.
         */
        public final List<AdEvent> mEvents = new CopyOnWriteArrayList<>();
        public final List<AdError> mErrors = new CopyOnWriteArrayList<>();

        @Override
        public void onAdLoaded() {
            mLoaded = true;
        }

        @Override
        public void onAdEvent(AdEvent event) {
            mEvents.add(event);
        }

        @Override
        public void onAdError(AdError error) {
            mErrors.add(error);
        }
    }
}
