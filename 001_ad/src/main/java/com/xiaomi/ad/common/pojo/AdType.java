/*
 * Ad formats with the integer codes stored in JSON; value() gives the code and valueOf(int) turns
 * it back into the constant.
 */
package com.xiaomi.ad.common.pojo;

public enum AdType {
    //广告形式
    AD_BANNER(0), AD_SPLASH(1), AD_NATIVE(2), AD_INTERSTITIAL(3), AD_GAME_VIDEO(4), AD_UNKNOWN(-1);

    /**
     * Overwritten by the constructor for every constant, so the initial 0 never shows.
     */
    private int mValue = 0;

    AdType(int value) {
        mValue = value;
    }

    /**
     * Throws for any code other than -1 to 4, so callers must catch it; AdError.valueOf falls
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
            case 3: {
                return AD_INTERSTITIAL;
            }
            case 4: {
                return AD_GAME_VIDEO;
            }
            case -1: {
                return AD_UNKNOWN;
            }
            default:
                // The message names the bad code, for example "adType 9 not found".
                throw new RuntimeException("adType " + adType + " not found");
        }
    }

    public int value() {
        return mValue;
    }
}
