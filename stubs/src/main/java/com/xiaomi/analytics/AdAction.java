// Stand-in for the analytics SDK's AdAction (com.xiaomi.analytics), which can't be had here.
package com.xiaomi.analytics;

import java.util.List;

import org.json.JSONArray;

/**
 * An ad event: its name and the ad's monitor URLs beside the parameters.
 */
public class AdAction extends Action {

    AdAction(String event) {
        addParam("_event_", event);
    }

    public void addAdMonitor(List<String> urls) {
        addParam("_ad_monitor_", new JSONArray(urls));
    }
}
