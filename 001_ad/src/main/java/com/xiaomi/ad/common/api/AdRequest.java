/*
 * Builds the JSON body of an ad request from an ad type, a slot tag and the asking package.
 * Subclasses call super.toJson() and then add their own keys. Because toJsonString() goes through
 * the overridden toJson(), it always carries the subclass's fields too.
 */
package com.xiaomi.ad.common.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad request as it crosses to the ad server: JSON with the ad type, slot and asking package.
 */
public class AdRequest {
    public static final String KEY_AD_TYPE = "adType";
    public static final String KEY_TAG_ID = "tagId";
    public static final String KEY_PACKAGE_NAME = "packageName";

    public int mAdType;
    public String mTagId;
    public String mPackageName;

    public AdRequest(int adType, String tagId, String packageName) {
        mAdType = adType;
        mTagId = tagId;
        mPackageName = packageName;
    }

    /**
     * A JSONException from put is only printed, so the caller still gets the keys that were added
     * before it. On Android's org.json, putting a null String removes the key, so a null tagId
     * leaves "tagId" out.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_AD_TYPE, mAdType);
            json.put(KEY_TAG_ID, mTagId);
            json.put(KEY_PACKAGE_NAME, mPackageName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String toJsonString() {
        return toJson().toString();
    }
}
