// Stand-in for the analytics SDK's Action (com.xiaomi.analytics), which can't be had here.
package com.xiaomi.analytics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event to track: named parameters.
 */
public class Action {
    final JSONObject mParams = new JSONObject();

    public Action addParam(String key, Object value) {
        try {
            mParams.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    @Override
    public String toString() {
        return mParams.toString();
    }
}
