/*
 * Checks that TrackUtils.trackError sends a stack trace to the Analytics log only when the calling
 * context's package is the system ad solution. A ContextWrapper reports that package name, and the
 * package is installed at versionCode 7, so the logged record can carry its version. A call from
 * the plain application context must log nothing.
 */
package com.xiaomi.ad.internal.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;

import com.xiaomi.ad.AdTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackUtilsTest {
    private static final String SYSTEM_AD_SOLUTION = "com.miui.systemAdSolution";

    @Test
    public void trackErrorSendsTheStackTraceOnlyForTheSystemAdSolution() {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = SYSTEM_AD_SOLUTION;
        // The versionCode 7 must appear as "msg_v" in the logged record.
        info.versionCode = 7;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Only getPackageName is overridden; everything else goes to the application context.
        Context systemAdSolution = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return SYSTEM_AD_SOLUTION;
            }
        };

        TrackUtils.trackError(app, "TrackTest", new IllegalStateException("other app"));
        TrackUtils.trackError(systemAdSolution, "TrackTest", new IllegalStateException("broken"));

        // The Analytics record names the monitor with the package, and its "msg" starts with the
        // exception's toString followed by an escaped newline, a tab and "at ". The error from the
        // plain app context never reaches the log.
        assertTrue(AdTestSupport.logged("Analytics", "systemadsolution_monitor " + SYSTEM_AD_SOLUTION,
                "\"msg\":\"java.lang.IllegalStateException: broken\\n\\tat ", "\"msg_v\":\"7\""));
        assertFalse(AdTestSupport.logged("Analytics", "other app"));
    }
}
