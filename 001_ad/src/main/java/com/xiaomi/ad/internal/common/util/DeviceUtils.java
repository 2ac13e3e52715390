/*
 * Reads device, build, package and connection facts. Identifiers such as the telephony device ID,
 * the Wi-Fi MAC and the Android ID are hashed before they are returned. Most getters catch
 * failures and return a fixed fallback string ("null", "" or "unknown") instead of throwing.
 * Language, carrier and region come from SystemProperties, and region falls back to the default
 * locale. The ROM type letter follows RomChecker's build checks.
 */
package com.xiaomi.ad.internal.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.Locale;

public class DeviceUtils {
    /**
     * The interrupt flag is restored after the interruption is caught, so callers up the stack can
     * still see it. The sleep may end early.
     */
    public static void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Prefers the application context and falls back to the given context when there is none. A
     * null input returns null.
     */
    public static Context getAppContext(Context context) {
        if (context != null && context.getApplicationContext() != null) {
            return context.getApplicationContext();
        }
        return context;
    }

    /**
     * Returns the literal text "null", not a Java null, when there is no device ID or the lookup
     * throws.
     */
    public static String getDeviceIdHash(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                return "null";
            }
            return CommonUtils.md5String(deviceId);
        } catch (Exception e) {
            return "null";
        }
    }

    /**
     * Hashes the MAC string as UTF-8 and writes lowercase hex by hand. CommonUtils.md5Hex produces
     * uppercase, so the two forms do not compare equal as strings.
     */
    public static String getMacHash(Context context) {
        try {
            // 得到WifiManager对象
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // 得到WifiInfo对象
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // 得到MAC地址
            String macString = wifiInfo.getMacAddress();
            if (TextUtils.isEmpty(macString)) {
                return "null";
            }
            MessageDigest mDigest = MessageDigest.getInstance("MD5");
            byte[] result = mDigest.digest(macString.getBytes("UTF-8"));
            StringBuffer sb = new StringBuffer();
            for (byte b : result) {
                int number = b & 0xff;
                // Pads one-digit bytes, so 0x0A becomes "0a" rather than "a" and the output stays
                // at 32 characters.
                if (number < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(number));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "null";
    }

    /**
     * get MD5 hash of the AndroidId
     */
    public static String getAndroidIdHash(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null Android ID still returns a hash, because md5String treats null as empty. Only
            // an exception returns the empty string.
            return CommonUtils.md5String(androidId);
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // Checks the transport type directly and requires a fully connected network, unlike
        // NetworkUtils.getNetState, which also accepts connecting networks.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                && networkInfo.isConnected())
            return true;

        return false;
    }

    public static String getPackageName(Context context) {
        return context.getApplicationInfo().packageName;
    }

    public static String getOsVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getIncrementalVersion() {
        return Build.VERSION.INCREMENTAL;
    }

    /**
     * Checks run in the order alpha, stable, development, and the first that holds wins. If none
     * holds, the result is "".
     */
    public static String getRomType() {
        String romType = "";
        if (RomChecker.isAlphaBuild()) {
            romType = "A";
        } else if (RomChecker.isStableBuild()) {
            romType = "S";
        } else if (RomChecker.isDevelopmentBuild()) {
            romType = "D";
        }
        return romType;
    }

    /**
     * Returns null on any failure, including a package name that is not installed.
     */
    public static PackageInfo getPackageInfo(Context context, String packageName, int flags) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, flags);
        } catch (Exception e) {
        }
        return null;

    }

    /**
     * This getter and getVersionCode both look up the calling app's own package and return
     * "unknown" on failure.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(getPackageName(context), 0);
            return packageInfo.versionName;
        } catch (Exception e) {
            return "unknown";
        }
    }

    public static String getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(getPackageName(context), 0);
            return String.valueOf(packageInfo.versionCode);
        } catch (Exception e) {
            return "unknown";
        }
    }

    public static String getVersionCodeOf(Context context, String pkg) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
            return String.valueOf(packageInfo.versionCode);
        } catch (Exception e) {
            return "unknown";
        }
    }

    public static String getDeviceIdSha1(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                return "null";
            }
            // URL-safe Base64 of the 20-byte SHA-1 digest is 28 characters followed by a line
            // break, because NO_WRAP is not set. Keeping the first 16 characters drops the padding
            // and the line break.
            return Base64.encodeToString(MessageDigest.getInstance("SHA1").digest(deviceId.getBytes("UTF-8")), Base64.URL_SAFE).substring(0, 16);
        } catch (Exception e) {
            return "null";
        }
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    public static String getLanguage() {
        return SystemProperties.get("persist.sys.language", "");
    }

    public static String getRegion() {
        // Region comes from the first non-empty source: this property, then
        // ro.product.locale.region, then the default locale's country code.
        String region = SystemProperties.get("ro.miui.region", "");
        if (TextUtils.isEmpty(region)) {
            region = SystemProperties.get("ro.product.locale.region", "");
        }
        if (TextUtils.isEmpty(region)) {
            region = Locale.getDefault().getCountry();
        }
        return region;
    }

    public static String getCarrierName() {
        return SystemProperties.get("ro.carrier.name", "");
    }
}
