package com.xiaomi.ad.internal.connection;

import android.content.Context;

import com.xiaomi.ad.internal.common.util.AppVersionHelper;

public abstract class AdServerSelector {

    private static final int TIMEOUT_MS = 3000;

    private static boolean remoteEnabled = true;

    public static AdProvider getAdServer(Context context) {
        return selectAdServer(context, TIMEOUT_MS);
    }

    /**
     * Order of preference: a connected remote newer than local, then a loaded local, then the
     * remote after waiting up to 3 s. If none of these works, local is returned even at version 0.
     */
    public static AdProvider selectAdServer(Context context, int timeout) {
        AppVersionHelper.checkThread();

        LocalAdServer local = LocalAdServer.getInstance(context);
        if (!remoteEnabled) {
            return local;
        }

        RemoteAdServer remote = RemoteAdServer.getInstance(context);

        if (remote.isConnected() && remote.getVersion() > local.getVersion()) {
            // we get a remote alive connection, and its version is higher than
            // local, we just use the remote
            return remote;
        }

        if (local.getVersion() > 0) {
            // we can get local version greater than 0, then just use it
            return local;
        }

        // Only reached when no local module is loaded; this blocks the calling thread.
        remote.waitForConnection();
        if (remote.isConnected() && remote.getVersion() > 0) {
            // we get a remote connection, and its version is greater than 0, we
            // use it
            return remote;
        }

        return local;
    }

    public static void setRemoteEnabled(boolean val) {
        remoteEnabled = val;
    }

}
