/*
 * Receives one ad request's outcome from AdConnection: JSON text or an error.
 */
package com.xiaomi.ad.internal.connection;

import com.xiaomi.ad.common.pojo.AdError;

public interface AdCallback {
    void onAdInfo(String adInfo);

    void onAdError(AdError adError);
}
