/*
 * Extends the base request with an ad count and a prepare-assets flag for native ads. The setters
 * return this so they can be chained.
 */
package com.xiaomi.ad.common.api;

import com.xiaomi.ad.common.pojo.AdType;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdRequest extends AdRequest {
    public static final String KEY_AD_COUNT = "adCount";
    public static final String KEY_PREPARE_ASSETS = "prepareAssets";

    /**
     * Defaults to one ad when setAdCount is never called.
     */
    public int mAdCount = 1;
    public boolean mPrepareAssets;

    /**
     * The argument order (packageName, slotId) is the reverse of the base constructor's (tagId,
     * packageName), so swapping them passes silently because both are Strings.
     */
    public NativeAdRequest(String packageName, String slotId) {
        super(AdType.AD_NATIVE.value(), slotId, packageName);
    }

    public NativeAdRequest setAdCount(int count) {
        mAdCount = count;
        return this;
    }

    public NativeAdRequest setPrepareAssets(boolean prepareAssets) {
        mPrepareAssets = prepareAssets;
        return this;
    }

    @Override
    public JSONObject toJson() {
        // Builds on the base JSON, so the result looks like {"adType":…, "tagId":"slot.native",
        // "packageName":…, "adCount":1, "prepareAssets":false}.
        JSONObject json = super.toJson();
        try {
            json.put(KEY_AD_COUNT, mAdCount);
            json.put(KEY_PREPARE_ASSETS, mPrepareAssets);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
