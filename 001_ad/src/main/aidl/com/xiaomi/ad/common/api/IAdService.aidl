package com.xiaomi.ad.common.api;

interface IAdService {
    String getAd(String request);

    String getSplashConfig(String packageName);
}
