/*
 * Keeps one ad's raw JSON with its id and kind so the ad can be saved and rebuilt. toJson writes
 * an {id, value, adType} wrapper that holds the original JSON text. parseJson reads that wrapper,
 * rebuilds the subclass from value, and then passes the whole wrapper to its deserialize for the
 * fields that the ad JSON does not have.
 */
package com.xiaomi.ad.common.pojo;

import com.xiaomi.ad.internal.common.util.Logger;

import org.json.JSONObject;

public abstract class Ad {

    public static final String TAG = "Ad";

    public static final String KEY_ID = "id";

    protected long mId;//广告Id标识

    private String mAdJson;

    private AdType mAdType;

    protected Ad(JSONObject jo) {
        this.mAdJson = jo.toString();

        // Stays null for other subclasses; toJson then omits adType, and parseJson on that output
        // returns null because the absent code reads as 0.
        if (this instanceof SplashAdInfo) {
            mAdType = AdType.AD_SPLASH;
        } else if (this instanceof NativeAdInfo) {
            mAdType = AdType.AD_NATIVE;
        }
    }

    public static Ad parseJson(JSONObject json) {
        try {
            int adType = json.optInt("adType");
            String adJson = json.optString("value");
            if (AdType.AD_SPLASH.value() == adType) {
                JSONObject splashJson = new JSONObject(adJson);
                SplashAdInfo splashAd = SplashAdInfo.valueOf(splashJson);
                // deserialize gets the outer wrapper, not the inner ad JSON.
                return splashAd.deserialize(json);
            } else if (AdType.AD_NATIVE.value() == adType) {
                JSONObject nativeJson = new JSONObject(adJson);
                NativeAdInfo nativeAdInfo = NativeAdInfo.valueOf(nativeJson);
                return nativeAdInfo.deserialize(json);
            }
        } catch (Exception e) {
            Logger.warnException(TAG, "parseJson", e);
        }
        // Reached on an unknown adType or on any parse failure.
        return null;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    //将Ad对象转成Json格式数据
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_ID, mId);
            json.put("value", mAdJson);
            if (mAdType != null) {
                json.put("adType", mAdType.value());
            }
        } catch (Exception e) {
            Logger.warnException(TAG, "toJson", e);
        }
        return json;
    }

    public String getJsonValue() {
        return mAdJson;
    }

    public AdType getAdType() {
        return mAdType;
    }

    public abstract String serialize();

    public abstract Ad deserialize(JSONObject jo);

}
