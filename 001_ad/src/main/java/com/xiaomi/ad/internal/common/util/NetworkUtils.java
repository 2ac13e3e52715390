/*
 * Classifies the current connection as none, Wi-Fi or a mobile generation and checks that class
 * against an allowed type. Also finds the first non-loopback IPv4 address, hashes the hardware
 * address of its interface, and sends form-encoded POST requests. getNetState is the core: isWifi,
 * isNetworkConnected and isNetAllowed each call it again, so every answer reflects the moment of
 * the call. Errors are logged and turned into null, empty or NONE results rather than thrown.
 */
package com.xiaomi.ad.internal.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.xiaomi.ad.common.pojo.AdNetType;
import com.xiaomi.ad.internal.common.NetState;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NetworkUtils {

    public static final int TIMEOUT_CONNECT = 5000;

    public static final int TIMEOUT_READ = 20000;

    /**
     * 8 * 4 * 1024 = 32768 bytes.
     */
    public static final int BUFFER_SIZE = 8 * 4 * 1024;

    public static final String SAFE_URL_CHARS = "@#&=*+-_.,:!?()/~'%";

    public static final int RETRY_COUNT = 5;

    private static String TAG = "NetworkUtils";

    /**
     * Walks every interface and address in enumeration order and returns the first address that is
     * both non-loopback and IPv4, so IPv6 addresses are skipped. Returns null when nothing matches
     * or enumeration throws.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "getLocalIpAddress ex.", ex);
        }
        return null;
    }

    public static String getMacAddress(Context context) {
        String macAddress = "";
        try {
            // Resolves the chosen IPv4 address back to its interface and MD5-hashes that
            // interface's hardware-address bytes. Any exception along this chain leaves the empty
            // string.
            macAddress = CommonUtils.md5Hex(NetworkInterface.getByInetAddress(InetAddress.getByName(NetworkUtils.getLocalIpAddress())).getHardwareAddress());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    public static String httpPost(List<NameValuePair> list, String url) {
        HttpPost httpPost = new HttpPost(url);
        String result = "";
        try {
            // Parameters go out as a UTF-8 form body. An encoding failure here skips the request
            // entirely.
            httpPost.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
            try {
                DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
                HttpResponse httpResponse = defaultHttpClient.execute(httpPost);
                // Only status 200 produces a body. Any other status, or an IOException, leaves the
                // empty string, so callers cannot tell a failure from an empty reply.
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    HttpEntity httpEntity = httpResponse.getEntity();
                    result = EntityUtils.toString(httpEntity);
                    Log.d("Http Post", "Http Post Success");
                } else {
                    Log.d("Http Post", "Http Post Fail");
                }
                // Each call builds its own client and shuts its connection manager down once the
                // response has been handled.
                defaultHttpClient.getConnectionManager().shutdown();
            } catch (IOException e) {
                Log.d("Http Post", "Http Post Fail : " + e.getMessage());
                e.printStackTrace();
            }
        } catch (UnsupportedEncodingException e) {
            Log.d("Http Post", "Http Post Fail : " + e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    public static boolean isWifi(Context context) {
        NetState state = getNetState(context);
        if (NetState.WIFI.equals(state)) {
            return true;
        }
        return false;
    }

    public static boolean isNetworkConnected(Context context) {
        NetState state = getNetState(context);
        // A null state counts as disconnected, the same as NONE.
        if (null == state || NetState.NONE.equals(state)) {
            return false;
        }
        return true;
    }

    public static NetState getNetState(Context context) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // A network that is still connecting already counts as up.
            if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
                return NetState.NONE;
            }
            // From API 16, any unmetered network is reported as WIFI, whatever its transport.
            // Older versions check for the Wi-Fi transport type instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (!connMgr.isActiveNetworkMetered()) {
                    return NetState.WIFI;
                }
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return NetState.WIFI;
            }

            // Metered networks, including a metered Wi-Fi link, reach this point and are classed
            // by the phone's radio type.
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return netTypeToState(telephonyManager.getNetworkType());
        } catch (Exception e) {
            Logger.logException(TAG, "getNetState", e);
        }
        return NetState.NONE;
    }

    /**
     * Returns the raw TelephonyManager constant, or -1 if the service lookup or the call throws.
     */
    public static int getNetworkType(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager.getNetworkType();
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Radio types not listed map to NONE, which callers treat as no connection. For example,
     * NETWORK_TYPE_UNKNOWN or NETWORK_TYPE_IWLAN gives NONE.
     */
    private static NetState netTypeToState(int netType) {
        switch (netType) {
            // 2G
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NetState.MN2G;
            // 3G
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NetState.MN3G;
            // 4G, and 5G with it
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NetState.MN4G;
        }
        return NetState.NONE;
    }

    /**
     * allowedType is passed unchanged to the AdNetType check that matches the current state. NONE,
     * and any state not listed, is refused.
     */
    public static boolean isNetAllowed(Context context, int allowedType) {
        NetState netState = getNetState(context);
        if (netState == NetState.NONE) {
            return false;
        }
        if (netState == NetState.WIFI) {
            return AdNetType.isWifiAllowed(allowedType);
        }
        if (netState == NetState.MN2G) {
            return AdNetType.is2GAllowed(allowedType);
        }
        if (netState == NetState.MN3G) {
            return AdNetType.is3GAllowed(allowedType);
        }
        if (netState == NetState.MN4G) {
            return AdNetType.is4GAllowed(allowedType);
        }
        return false;
    }
}
