package com.xiaomi.ad.common.pojo;

public enum AdType {
    //广告形式
    AD_BANNER(0), AD_SPLASH(1), AD_NATIVE(2);

    private int mValue = 0;

    AdType(int value) {
        mValue = value;
    }

    /**
     * Throws for any code other than 0, 1 or 2, so callers must catch it; AdError.valueOf falls
     * back instead.
     */
    public static AdType valueOf(int adType) {
        switch (adType) {
            case 0: {
                return AD_BANNER;
            }
            case 1: {
                return AD_SPLASH;
            }
            case 2: {
                return AD_NATIVE;
            }
            default:
                throw new RuntimeException("adType " + adType + " not found");
        }
    }

    public int value() {
        return mValue;
    }
}
