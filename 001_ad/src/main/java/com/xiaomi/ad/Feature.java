/*
 * Answers, with a blocking call, whether this app is set up for the system splash. It connects to
 * RemoteAdServer, fetches the splash config for the app's package, parses it as JSON, and returns
 * true only when the config both lists the package and marks it as a system splash. A missing
 * package name, no connection, empty content or any error all give false.
 */
package com.xiaomi.ad;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.xiaomi.ad.common.pojo.SplashConfig;
import com.xiaomi.ad.exception.OnMainThreadException;
import com.xiaomi.ad.internal.connection.RemoteAdServer;

import lombok.SneakyThrows;

import org.json.JSONObject;

public class Feature {

    /**
     * Long running check if this device has enabled the system splash feature.
     * Must not be called on the main thread.
     * @return true if enabled
     */
    @SneakyThrows
    public static boolean hasSystemSplash(Context context) {
        // Calling on the main thread throws instead of returning false, since the connection wait
        // below blocks.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new OnMainThreadException();
        }

        final String pkg = context.getPackageName();
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }

        String content = "";
        try {
            RemoteAdServer server = RemoteAdServer.getInstance(context);
            // The method waits for the connection and then checks it, so a failed or timed-out
            // connect returns false.
            server.waitForConnection();
            if (!server.isConnected()) {
                return false;
            }

            content = server.getSplashConfig(pkg);
            if (TextUtils.isEmpty(content)) {
                return false;
            }

            try {
                // A parse failure is swallowed here and falls through to the final return false.
                SplashConfig config = SplashConfig.valueOf(new JSONObject(content));
                return config.hasPackage(context.getPackageName()) &&
                        config.isSystemSplash(context.getPackageName());
            } catch (Exception ignored) {}

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
