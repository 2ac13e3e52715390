/*
 * Checks that the device id hash and SHA-1 helpers return the string "null" when phone-state
 * permission is missing, even if the telephony service has a device id.
 */
package com.xiaomi.ad.internal.common.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @Test
    public void deviceIdHashesWithoutPhoneStatePermissionAreNull() {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("861234567890123");
        // The device id is set but the permission is withheld, so both helpers must return the
        // literal "null" and not a hash of the id.
        shadowOf(tm).setReadPhoneStatePermission(false);

        assertEquals("null", DeviceUtils.getDeviceIdHash(context));
        assertEquals("null", DeviceUtils.getDeviceIdSha1(context));
    }
}
