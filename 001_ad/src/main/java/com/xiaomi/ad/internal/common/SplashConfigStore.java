/*
 * Caches the ad server's splash config string in SharedPreferences, along with the time it was
 * saved. isConfigExpired measures that time against the check interval inside the config itself.
 * requestConfig fetches a new config through AdServerSelector and stores it through
 * saveSplashConfig, so one empty answer never erases a kept config.
 */
package com.xiaomi.ad.internal.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.xiaomi.ad.common.pojo.SplashConfig;
import com.xiaomi.ad.internal.common.util.Logger;
import com.xiaomi.ad.internal.connection.AdProvider;
import com.xiaomi.ad.internal.connection.AdServerSelector;

import org.json.JSONObject;

/**
 * Keeps the ad server's latest splash config, with the time it was kept, in SharedPreferences.
 */
public class SplashConfigStore {
    private static final String TAG = "SplashConfigStore";
    private static final String PREFS = "splash_config";
    private static final String KEY_CONFIG = "config";
    private static final String KEY_TIME = "time";

    private static volatile SplashConfigStore sInstance;

    private Context mContext;
    private SharedPreferences mPrefs;

    /**
     * Only the first caller's context builds the instance. Contexts passed later are ignored.
     */
    public static synchronized SplashConfigStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SplashConfigStore(context);
        }
        return sInstance;
    }

    private SplashConfigStore(Context context) {
        // Holding the application context keeps this long-lived singleton from pinning an
        // Activity.
        mContext = context.getApplicationContext();
        mPrefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * An empty config is not kept.
     */
    public void saveSplashConfig(String config) {
        if (TextUtils.isEmpty(config)) {
            return;
        }
        // apply() writes asynchronously. The config and its timestamp go in one edit, so the two
        // are stored together.
        mPrefs.edit()
                .putString(KEY_CONFIG, config)
                .putLong(KEY_TIME, System.currentTimeMillis())
                .apply();
    }

    public String getLocalSplashConfig() {
        return mPrefs.getString(KEY_CONFIG, null);
    }

    /**
     * True when nothing is kept, or the kept config is older than its own check interval.
     */
    public boolean isConfigExpired() {
        String config = getLocalSplashConfig();
        if (TextUtils.isEmpty(config)) {
            return true;
        }
        try {
            // Elapsed time is in milliseconds. With an interval of 60000 saved at time t, a check
            // at t+60001 is expired. A missing timestamp reads as 0, which makes any positive age
            // expired. A config that fails to parse also counts as expired.
            long interval = SplashConfig.valueOf(new JSONObject(config)).getCheckConfigInterval();
            return System.currentTimeMillis() - mPrefs.getLong(KEY_TIME, 0) > interval;
        } catch (Exception e) {
            Logger.error(TAG, "isConfigExpired", e);
            return true;
        }
    }

    /**
     * Asks the selected ad server for this package's config and keeps what it answers. Blocks, so
     * it must not run on the main thread.
     */
    public void requestConfig() {
        // When no server is selected, nothing changes. An empty answer is dropped by
        // saveSplashConfig's check.
        AdProvider server = AdServerSelector.getAdServer(mContext);
        if (server != null) {
            saveSplashConfig(server.getSplashConfig(mContext.getPackageName()));
        }
    }
}
