/*
 * Holds the settings for one ad slot, read from JSON: trigger and experiment ids, allowed network,
 * package name, an on/off flag, a config check interval and a list of ad ids. deserialize picks
 * the splash or native parser from adType. The splash parser reads every field, while the native
 * one leaves the experiment id, the on/off flag and the interval at their defaults. toJson writes
 * all fields, including adType, in the form deserialize reads back.
 */
package com.xiaomi.ad.common.pojo;

import android.text.TextUtils;

import com.xiaomi.ad.internal.common.util.CommonUtils;
import com.xiaomi.ad.internal.common.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdIntent {

    public static final String TAG = "AdIntent";

    public static final String KEY_TRIGGER = "triggerId";
    public static final String KEY_EXP = "experimentalId";

    public static final String KEY_AD_LIST = "adInfoList";

    public static final String KEY_AD_Type = "adType";
    public static final String KEY_AD_NET = "dlnetstate";
    public static final String KEY_AD_PACKAGE = "pn";
    public static final String KEY_OPEN = "open";
    public static final String KEY_CHECK_CONFIG_INTERVAL = "configinter";

    public static final int OPEN = 0;
    public static final int CLOSE = 1;

    public String mTriggerId = "";
    public String mExperimentalId = "";
    /**
     * Holds AdType.value(); stays 0 for the empty instance that deserialize returns.
     */
    public int mAdType;
    public int mAllowedNetwork = AdNetType.NETWORK_WIFI.value();
    public String mPackageName;
    public boolean mEnabled = true;
    public long mCheckConfigInterval;

    /**
     * Null when the JSON has no adInfoList array; toJson then writes an empty array, so a round
     * trip gives an empty list instead of null.
     */
    public List<String> mAdList;

    private AdIntent() {
    }

    public static AdIntent valueOfSplash(JSONObject json) {
        return new AdIntent(AdType.AD_SPLASH, json);
    }

    public static AdIntent valueOfNative(JSONObject json) {
        return new AdIntent(AdType.AD_NATIVE, json);
    }

    private AdIntent(AdType type, JSONObject json) {
        mAdType = type.value();
        if (type == AdType.AD_SPLASH) {
            parseSplashJson(json);
        } else if (type == AdType.AD_NATIVE) {
            parseNativeJson(json);
        }
    }

    private void parseSplashJson(JSONObject jsonObject) {
        try {
            // A null object leaves every field at its default instead of failing.
            if (jsonObject != null) {
                mExperimentalId = jsonObject.optString(KEY_EXP);
                mTriggerId = jsonObject.optString(KEY_TRIGGER);
                mPackageName = jsonObject.optString(KEY_AD_PACKAGE);
                mAllowedNetwork = jsonObject.optInt(KEY_AD_NET, AdNetType.NETWORK_WIFI.value());
                // Any code but OPEN disables the slot, so both 1 and an unexpected 2 give false,
                // while an absent key keeps it enabled.
                mEnabled = jsonObject.optInt(KEY_OPEN, OPEN) == OPEN;
                mCheckConfigInterval = jsonObject.optLong(KEY_CHECK_CONFIG_INTERVAL, 0L);
                parseAdList(jsonObject);
            }
        } catch (Exception e) {
            Logger.error(TAG, "parseSplashJson", e);
        }
    }

    /**
     * The list is created before the loop, so if getString throws partway the ids already read
     * stay in mAdList and the exception goes to the caller's catch.
     */
    private void parseAdList(JSONObject object) throws JSONException {
        JSONArray jsonArray = object.optJSONArray(KEY_AD_LIST);
        if (jsonArray != null) {
            int length = jsonArray.length();
            mAdList = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                String adId = jsonArray.getString(i);
                if (adId != null) {
                    mAdList.add(adId);
                }
            }
        }
    }

    private void parseNativeJson(JSONObject jsonObject) {
        try {
            // Unlike the splash parser there is no null check; a null object throws here, the
            // catch logs it, and the fields keep their defaults.
            mTriggerId = jsonObject.optString(KEY_TRIGGER);
            mPackageName = jsonObject.optString(KEY_AD_PACKAGE);
            mAllowedNetwork = jsonObject.optInt(KEY_AD_NET, AdNetType.NETWORK_WIFI.value());
            parseAdList(jsonObject);
        } catch (Exception e) {
            Logger.error(TAG, "parseNativeJson", e);
        }
    }

    public static AdIntent deserialize(JSONObject json) {
        try {
            if (json != null) {
                int adType = json.optInt(KEY_AD_Type);
                if (AdType.AD_SPLASH.value() == adType) {
                    return AdIntent.valueOfSplash(json);
                } else if (AdType.AD_NATIVE.value() == adType) {
                    return AdIntent.valueOfNative(json);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "fromJson", e);
        }
        // Reached for null JSON or for an adType other than splash or native: an instance with
        // defaults and mAdType 0.
        return new AdIntent();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_TRIGGER, CommonUtils.nullToEmpty(mTriggerId));
            json.put(KEY_EXP, CommonUtils.nullToEmpty(mExperimentalId));
            JSONArray array = new JSONArray();
            if (mAdList != null) {
                int size = mAdList.size();
                for (int i = 0; i < size; i++) {
                    // Empty ids are dropped on output, so they do not survive a round trip.
                    if (!TextUtils.isEmpty(mAdList.get(i))) {
                        array.put(mAdList.get(i));
                    }
                }
            }
            json.put(KEY_AD_Type, mAdType);
            json.put(KEY_AD_LIST, array);
            // A null package name leaves the key out, since org.json's put removes the mapping for
            // a null value; reading it back gives an empty string.
            json.put(KEY_AD_PACKAGE, mPackageName);
            json.put(KEY_AD_NET, mAllowedNetwork);
            json.put(KEY_OPEN, mEnabled ? OPEN : CLOSE);
            json.put(KEY_CHECK_CONFIG_INTERVAL, mCheckConfigInterval);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
