/*
 * Loads the host app's bundled splash config from assets as a UTF-8 string and returns null on any
 * failure.
 */
package com.xiaomi.ad.internal.common.config;

import android.content.Context;

import com.xiaomi.ad.internal.common.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the host app's own splash config: the asset {@link #CONFIG_FILE}, JSON in SplashConfig's
 * format.
 */
public class SplashConfigReader {
    private static final String TAG = "SplashConfigReader";
    public static final String CONFIG_FILE = "splash_config.json";

    /**
     * null when the context is null or the app has no such asset.
     */
    public static String read(Context context) {
        if (context == null) {
            return null;
        }
        // try-with-resources closes the asset stream even when reading fails.
        try (InputStream is = context.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read() returns -1 at end of stream. A 10000-byte asset arrives in chunks of 4096,
            // 4096 and 1808.
            while ((n = is.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            Logger.debug(TAG, "no splash config in the app: " + e);
            return null;
        }
    }
}
