/*
 * Serves ads from the separate system ad solution app through a bound IAdService binder. A
 * process-wide singleton checks once, at construction, whether the service resolves. It binds on
 * construction and again before each request. onServiceConnected stores the binder, records the
 * app's version code and wakes threads in waitForConnection. Requests made before the binder
 * arrives return null, and AdServerSelector uses isConnected, getVersion and waitForConnection to
 * decide whether to use this server.
 */
package com.xiaomi.ad.internal.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.xiaomi.ad.common.api.AdRequest;
import com.xiaomi.ad.common.api.AdResponse;
import com.xiaomi.ad.common.api.IAdService;
import com.xiaomi.ad.internal.AdConstants;
import com.xiaomi.ad.internal.common.util.AppVersionHelper;
import com.xiaomi.ad.internal.common.util.Logger;

import java.util.List;

import org.json.JSONObject;

public class RemoteAdServer extends AdProvider {

    private static final String TAG = "RemoteAdServer";

    private Context mContext;
    /**
     * True only if the service resolved at construction; it is never changed afterwards and gates
     * every bind, every wait and isConnected.
     */
    private boolean mBound = false;
    private volatile IAdService mService = null;
    /**
     * Stays 0 until onServiceConnected reads the solution package's version code, so getVersion
     * reports 0 before the first connection.
     */
    private int mVersion = 0;
    private Object mLock = new Object();

    private static RemoteAdServer sInstance = null;

    public static synchronized RemoteAdServer getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RemoteAdServer(context);
        }
        return sInstance;
    }

    private RemoteAdServer(Context context) {
        mContext = AppVersionHelper.getAppContext(context);
        mBound = isServiceAvailable(context);
        bindAdService();
    }

    public AdResponse getAd(AdRequest request) {
        try {
            Logger.error(TAG, "getAd");
            // Binding is asynchronous, so a call may still find mService null and return null; any
            // binder or JSON failure also yields null.
            bindAdService();
            if (mService == null) {
                return null;
            }
            String responseString = mService.getAd(request.toJson()
                    .toString());
            return new AdResponse(new JSONObject(responseString));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    public String getSplashConfig(String splashPara) {
        try {
            bindAdService();
            if (mService == null) {
                return null;
            }
            return mService.getSplashConfig(splashPara);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    public int getVersion() {
        return mVersion;
    }

    /**
     * Called before each request; BIND_AUTO_CREATE asks the system to start the service, and
     * exceptions are swallowed, which leaves mService null.
     */
    private void bindAdService() {
        if (mBound) {
            try {
                Intent serviceIntent = createServiceIntent();
                mContext.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
            }
        }
    }

    private boolean isServiceAvailable(Context context) {
        try {
            Intent intent = createServiceIntent();
            if (context == null || context.getPackageManager() == null) {
                return false;
            }
            // Resolves the explicit component from createServiceIntent; any non-empty result
            // counts as available, and a null context or any exception means unavailable.
            List<ResolveInfo> infos = context.getPackageManager().queryIntentServices(intent, 0);
            return infos != null && infos.size() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    private Intent createServiceIntent() {
        Intent intent = new Intent();
        intent.setClassName(AdConstants.AD_SOLUTION_PACKAGE,
                "com.xiaomi.ad.server.AdService");
        return intent;
    }

    public void waitForConnection() {
        // Blocks the calling thread for up to 3000 ms until onServiceConnected notifies it.
        // Returns at once if there is no service or it is already connected.
        // The check is made under the lock that onServiceConnected notifies with, so a connection
        // made just before the wait is not missed.
        synchronized (mLock) {
            if (mBound && mService == null) {
                try {
                    mLock.wait(3000);
                } catch (Exception e) {

                }
            }
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            Logger.error(TAG, "onServiceDisconnected");
            // The service's process died; bindAdService's binding reconnects when it restarts.
            mService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.error(TAG, "onServiceConnected");
            try {
                // mService is assigned before notifyAll, so a thread woken in waitForConnection
                // sees the binder; the field is volatile for readers outside the lock.
                mService = IAdService.Stub.asInterface(service);
                mVersion = AppVersionHelper.getVersionCode(mContext, AdConstants.AD_SOLUTION_PACKAGE);
                synchronized (mLock) {
                    mLock.notifyAll();
                }
            } catch (Exception e) {
                Logger.error(TAG, "onServiceConnected", e);
            }
        }
    };

    /**
     * Requires both a resolvable service and a live binder.
     */
    public boolean isConnected() {
        return mBound && mService != null;
    }
}
