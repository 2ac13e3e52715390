/*
 * Parses the ad server's JSON answer into a status and an optional AdIntent. isSuccessful() reads
 * only the status.
 */
package com.xiaomi.ad.common.api;

import com.xiaomi.ad.common.pojo.AdIntent;

import org.json.JSONObject;

/**
 * The ad server's answer: a status (0 on success, else an AdError value) and, on success, the
 * AdIntent that lists the ads.
 */
public class AdResponse {
    public static final String KEY_STATUS = "status";
    public static final String KEY_DATA = "data";

    public int mStatus;
    public AdIntent mData;

    public AdResponse(JSONObject json) {
        // optInt gives 0 when "status" is missing or not a number, so {"data":{...}} with no
        // status counts as successful.
        mStatus = json.optInt(KEY_STATUS);
        JSONObject data = json.optJSONObject(KEY_DATA);
        // mData stays null when "data" is absent or is not an object, so check it even after a
        // success.
        if (data != null) {
            mData = AdIntent.deserialize(data);
        }
    }

    public boolean isSuccessful() {
        return mStatus == 0;
    }
}
