// Stand-in for the ad-server module that the SDK's LocalAdServer loads: it answers from the ads
// that the host (a run or the example) hands it, not from an ad network.
package com.xiaomi.ad.server;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdServer {
    private static final int STATUS_OK = 0;
    private static final int STATUS_NO_AD = 1;

    private static final Map<String, List<String>> sAds = new ConcurrentHashMap<>();
    private static final Map<String, String> sSplashConfigs = new ConcurrentHashMap<>();
    private static AdServer sInstance;

    public static synchronized AdServer getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdServer();
        }
        return sInstance;
    }

    /**
     * Hands over the ads (Ad.toJson strings) of a slot; splash ads go under the package name.
     */
    public static void setAds(String slotId, List<String> ads) {
        sAds.put(slotId, ads);
    }

    /**
     * Hands over the splash config of a package; null takes it away.
     */
    public static void setSplashConfig(String packageName, String config) {
        if (config == null) {
            sSplashConfigs.remove(packageName);
        } else {
            sSplashConfigs.put(packageName, config);
        }
    }

    /**
     * Answers an AdRequest JSON with an AdResponse JSON: the slot's first adCount ads listed in
     * an AdIntent, or status "no ad".
     */
    public String getAd(String requestJson) throws JSONException {
        JSONObject request = new JSONObject(requestJson);
        String slotId = request.optString("tagId");
        List<String> ads = sAds.get(slotId.isEmpty() ? request.optString("packageName") : slotId);
        JSONObject response = new JSONObject();
        if (ads == null || ads.isEmpty()) {
            return response.put("status", STATUS_NO_AD).toString();
        }
        int count = Math.min(request.optInt("adCount", 1), ads.size());
        JSONObject data = new JSONObject()
                .put("adType", request.optInt("adType"))
                .put("pn", request.optString("packageName"))
                .put("adInfoList", new JSONArray(ads.subList(0, count)));
        return response.put("status", STATUS_OK).put("data", data).toString();
    }

    public String getSplashConfig(String packageName) {
        return sSplashConfigs.get(packageName);
    }
}
