/*
 * Checks that NetworkUtils.isNetAllowed compares the active network with an AdNetType bit mask.
 * connect sets ConnectivityManager's active network to a connected network of the given type, or
 * clears it for a negative type. The mobile cases also set the telephony network type, which
 * decides whether mobile counts as 4G.
 */
package com.xiaomi.ad.internal.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;

import com.xiaomi.ad.common.pojo.AdNetType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
    /**
     * Each mask holds a single AdNetType bit, so each check below tests one network kind.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();
    private final int mWifiOnly = AdNetType.NETWORK_WIFI.value();
    private final int m4gOnly = AdNetType.NETWORK_4G.value();

    /**
     * A negative type sets no active network at all; other types set a connected NetworkInfo of
     * that type.
     */
    private void connect(int type) {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void isNetAllowedFollowsTheNetworkInUse() {
        connect(ConnectivityManager.TYPE_WIFI);
        assertTrue(NetworkUtils.isNetAllowed(mContext, mWifiOnly));
        assertFalse(NetworkUtils.isNetAllowed(mContext, m4gOnly));

        // Phone-state permission is granted and the telephony type set to LTE before the mobile
        // checks; on mobile, the 4G mask passes and the Wi-Fi mask fails.
        shadowOf((android.app.Application) mContext).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        connect(ConnectivityManager.TYPE_MOBILE);
        assertTrue(NetworkUtils.isNetAllowed(mContext, m4gOnly));
        assertFalse(NetworkUtils.isNetAllowed(mContext, mWifiOnly));
        shadowOf((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE))
                .setNetworkType(TelephonyManager.NETWORK_TYPE_NR);
        assertTrue(NetworkUtils.isNetAllowed(mContext, m4gOnly));

        connect(-1);
        // With no active network even the combined mask is refused.
        assertFalse(NetworkUtils.isNetAllowed(mContext, mWifiOnly | m4gOnly));
    }
}
