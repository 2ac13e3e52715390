/*
 * Sends ad analytics actions through the analytics library. track wraps an event type and a
 * NativeAdInfo in an AdEvent and reports it with the ad's monitor URLs and a fixed set of
 * parameters. trackActive reports that the app is active, together with its version. Each report
 * goes to a tracker fetched from the Analytics singleton on every call.
 */
package com.xiaomi.ad;

import android.content.Context;

import com.xiaomi.ad.common.pojo.Ad;
import com.xiaomi.ad.common.pojo.AdEvent;
import com.xiaomi.ad.common.pojo.NativeAdInfo;
import com.xiaomi.ad.internal.common.util.AppVersionHelper;
import com.xiaomi.ad.internal.common.util.Logger;
import com.xiaomi.ad.internal.common.util.NetworkUtils;
import com.xiaomi.analytics.Action;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.AdAction;
import com.xiaomi.analytics.Analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Event tracking for Ads.
 */
public class Tracker {
    private static final String TAG = "Track";

    /**
     * An ad info that is null or not native makes doTrack return early, so nothing is sent.
     */
    public static void track(Context context, int eventType, NativeAdInfo nativeAdInfo) {
        AdEvent event = event(eventType, nativeAdInfo);
        doTrack(context, event);
    }

    private static void doTrack(Context context, AdEvent event) {
        // instanceof is false for null, so a missing ad info and a non-native one are both skipped
        // without reporting.
        if (event == null || event.mAdInfo == null || !(event.mAdInfo instanceof NativeAdInfo)) {
            return;
        }
        NativeAdInfo adInfo = (NativeAdInfo) event.mAdInfo;
        Logger.debug(TAG, "doTrack : " + event.name());
        List<String> url = new ArrayList<String>();
        // A click sends the click monitor URLs and a view the view monitor URLs. Other types send
        // only the parameters, with no monitor URL.
        if (event.mType == AdEvent.TYPE_CLICK) {
            url.addAll(adInfo.getClickMonitorUrls());
        } else if (event.mType == AdEvent.TYPE_VIEW) {
            url.addAll(adInfo.getViewMonitorUrls());
        }

        // The action is named after the event, so each event type is reported under its own action
        // name.
        AdAction action = Actions.newAdAction(event.name());
        action.addAdMonitor(url);
        // t is the send time in milliseconds, e the event name, ex the ad's ex value, package the
        // calling app and n the name of the current network state.
        action.addParam("t", System.currentTimeMillis())
                .addParam("e", event.name())
                .addParam("ex", adInfo.getEx())
                .addParam("package", context.getPackageName())
                .addParam("n", NetworkUtils.getNetState(context).name());
        Analytics.getInstance(context).getTracker("<AD_FEEDBACK_APP_ID>")
                .track("com.miui.systemAdSolution", action);
    }

    private static AdEvent event(int eventType, Ad ad) {

        return new AdEvent(eventType, ad);
    }

    /**
     * Package-private, and reports through a different tracker id than doTrack.
     */
    static void trackActive(Context context) {
        Action action = Actions.newCustomAction();
        action.addParam("package", context.getPackageName())
                .addParam("type", "active")
                .addParam("v", AppVersionHelper.getVersion(context, context.getPackageName()))
                .addParam("t", System.currentTimeMillis());
        Analytics.getInstance(context).getTracker("<GAME_ANALYTICS_APP_ID>")
                .track("com.miui.systemAdSolution",action);
    }
}
