/*
 * Encodes the networks an ad may download over as bit flags, which combine by OR into one int.
 */
package com.xiaomi.ad.common.pojo;

/**
 * The networks an ad may be downloaded over, as bits of one int.
 */
public enum AdNetType {
    NETWORK_WIFI(1), NETWORK_2G(2), NETWORK_3G(4), NETWORK_4G(8);

    private int mValue;

    AdNetType(int value) {
        mValue = value;
    }

    public int value() {
        return mValue;
    }

    /**
     * Each check masks one bit. For example, allowed = 9 (WIFI 1 | 4G 8) gives true for Wi-Fi and
     * 4G, while 9 & 4 = 0 makes 3G false.
     */
    public static boolean isWifiAllowed(int allowed) {
        return (allowed & NETWORK_WIFI.mValue) != 0;
    }

    public static boolean is2GAllowed(int allowed) {
        return (allowed & NETWORK_2G.mValue) != 0;
    }

    public static boolean is3GAllowed(int allowed) {
        return (allowed & NETWORK_3G.mValue) != 0;
    }

    public static boolean is4GAllowed(int allowed) {
        return (allowed & NETWORK_4G.mValue) != 0;
    }
}
