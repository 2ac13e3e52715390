/*
 * Looks up a system property by reflection.
 */
package com.xiaomi.ad.internal.common.util;

/**
 * Reads android.os.SystemProperties, which apps can't call directly, by reflection.
 */
public class SystemProperties {

    public static String get(String key, String def) {
        try {
            Class<?> cls = Class.forName("android.os.SystemProperties");
            return (String) cls.getMethod("get", String.class, String.class).invoke(null, key, def);
        } catch (Exception e) {
            // Any failure, such as the class missing off-device, returns the caller's default.
            return def;
        }
    }
}
