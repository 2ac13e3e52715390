/*
 * Declares the ad source that LocalAdServer (loaded module) and RemoteAdServer (bound service)
 * implement; getVersion drives AdServerSelector's choice.
 */
package com.xiaomi.ad.internal.connection;

import com.xiaomi.ad.common.api.AdRequest;
import com.xiaomi.ad.common.api.AdResponse;

public abstract class AdProvider {
    public abstract AdResponse getAd(AdRequest request);

    public abstract String getSplashConfig(String splashPara);

    public abstract int getVersion();
}
