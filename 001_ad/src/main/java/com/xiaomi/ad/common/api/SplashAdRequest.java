/*
 * Adds a trigger id to the base request for splash ads and writes it under "triggerId" in the
 * JSON.
 */
package com.xiaomi.ad.common.api;

import com.xiaomi.ad.common.pojo.AdType;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashAdRequest extends AdRequest {
    public static final String KEY_TRIGGER_ID = "triggerId";

    public String mTriggerId;

    /**
     * The argument order here is (tagId, triggerId, packageName), which differs from both the base
     * request and NativeAdRequest.
     */
    public SplashAdRequest(String tagId, String triggerId, String packageName) {
        super(AdType.AD_SPLASH.value(), tagId, packageName);
        mTriggerId = triggerId;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try {
            json.put(KEY_TRIGGER_ID, mTriggerId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
