/*
 * Helpers for the module's Robolectric tests. It builds the JSON ad data that tests hand to the
 * network classes, and loops that advance the paused main looper until a condition holds or a
 * second has passed. It also counts ShadowLog lines to check side effects and provides a listener
 * that records every callback.
 */
package com.xiaomi.ad.i18n;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xiaomi.ad.i18n.sdk.AdError;
import com.xiaomi.ad.i18n.sdk.NativeAdItem;
import com.xiaomi.ad.i18n.sdk.NativeAdsListener;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;

/**
 * Shared pieces of 002_i18n's tests: ad data for the networks' stand-ins, and waiting while the
 * main looper's clock moves on, so that the networks' delayed answers arrive.
 */
public final class I18nTestSupport {

    /**
     * The fields match the getters MiAdsSDKTest checks: title, body as the description "About
     * <title>", cta, icon, cover as the image, and a rating of 4.5 out of 5.
     */
    public static JSONObject fbAd(String id, String title) throws Exception {
        return new JSONObject().put("id", id).put("title", title).put("body", "About " + title)
                .put("cta", "Install").put("icon", "http://example.com/icon.png")
                .put("cover", "http://example.com/cover.png")
                .put("rating", new JSONObject().put("value", 4.5).put("scale", 5));
    }

    /**
     * Returned as a string. landingURL is the page AdsManagerTest expects a click to open, and
     * content without it comes back as INTERNAL_ERROR in that test.
     */
    public static String inmobiContent(String title) throws Exception {
        return new JSONObject().put("title", title).put("description", "About " + title)
                .put("icon", new JSONObject().put("url", "http://example.com/icon.png"))
                .put("screenshots", new JSONObject().put("url", "http://example.com/shot.png"))
                .put("landingURL", "http://example.com/landing").toString();
    }

    /**
     * Moves the main looper on 50 ms at a time until the condition holds; fails after ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, while each round advances the looper's own clock by 50
        // ms. Sleeping 5 ms gives callbacks on other threads time to post before the next check.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /**
     * Moves the main looper on a second, 50 ms at a time, for checks that something does not happen.
     */
    public static void settle() throws InterruptedException {
        // Twenty rounds of 50 ms advance the main looper by 1000 ms.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /**
     * How many messages of the tag hold all the texts.
     */
    public static long logged(String tag, String... texts) {
        // A message counts only if it contains every text; with no texts, every message of the tag
        // counts.
        return ShadowLog.getLogsForTag(tag).stream().filter(item -> {
            for (String text : texts) {
                if (!item.msg.contains(text)) {
                    return false;
                }
            }
            return true;
        }).count();
    }

    public static class RecordingListener implements NativeAdsListener {
        /**
         * Copy-on-write lists, so the test thread can read them in waitFor while a callback adds
         * to them.
         */
        public final List<NativeAdItem> mItems = new CopyOnWriteArrayList<>();
        public final List<AdError> mErrors = new CopyOnWriteArrayList<>();

        @Override
        public void onAdsLoadSucceed(NativeAdItem nativeAdItem) {
            mItems.add(nativeAdItem);
        }

        @Override
        public void onAdsLoadFailed(AdError error) {
            mErrors.add(error);
        }

        /**
         * True after the first callback of either kind, which is the point the tests wait for.
         */
        public boolean answered() {
            return !mItems.isEmpty() || !mErrors.isEmpty();
        }
    }
}
