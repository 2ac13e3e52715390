// Stand-in for the system ad service (package com.miui.systemAdSolution) that RemoteAdServer
// binds: its binder answers IAdService from the ad-server module stand-in. Compiled into 001_ad's
// tests, which register it with Robolectric's package manager.
package com.xiaomi.ad.server;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.xiaomi.ad.common.api.IAdService;

import org.json.JSONException;

public class AdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        final AdServer server = AdServer.getInstance(this);
        return new IAdService.Stub() {
            @Override
            public String getAd(String request) throws RemoteException {
                try {
                    return server.getAd(request);
                } catch (JSONException e) {
                    throw new RemoteException(e.getMessage());
                }
            }

            @Override
            public String getSplashConfig(String packageName) {
                return server.getSplashConfig(packageName);
            }
        };
    }
}
