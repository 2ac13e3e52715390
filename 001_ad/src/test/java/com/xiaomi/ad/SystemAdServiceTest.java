/*
 * Checks the SDK when a system ad service package is present, using AdService bound in-process
 * through Robolectric. installService registers the package at a chosen version and routes
 * bindService for its component to AdService's binder. Calls that must not run on the main thread
 * go through offMainThread. The tests cover the system-splash callback, hasSystemSplash against
 * different served configs, and which server AdServerSelector picks for native ads. The selection
 * depends on the service version and on whether RemoteAdServer is still connected.
 */
package com.xiaomi.ad;

import static com.xiaomi.ad.AdTestSupport.nativeAd;
import static com.xiaomi.ad.AdTestSupport.splashConfig;
import static com.xiaomi.ad.AdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.widget.FrameLayout;

import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.NativeAdInfo;
import com.xiaomi.ad.internal.AdConstants;
import com.xiaomi.ad.internal.connection.AdServerSelector;
import com.xiaomi.ad.internal.connection.LocalAdServer;
import com.xiaomi.ad.internal.connection.RemoteAdServer;
import com.xiaomi.ad.server.AdServer;
import com.xiaomi.ad.server.AdService;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A device with the system ad service: the stand-in is installed as com.miui.systemAdSolution
 * and bound through Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemAdServiceTest {
    private Activity mActivity;
    private String mPackage;

    @Before
    public void setUp() throws Exception {
        AdTestSupport.resetSdk();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
        mPackage = mActivity.getPackageName();
        // No splash config is served unless a test sets one.
        AdServer.setSplashConfig(mPackage, null);
    }

    /**
     * Installs package info with the given versionCode and declares AdService under that package.
     * It then makes binding to that component return the binder of a Robolectric-created
     * AdService, so the SDK's own bindService calls connect to it.
     */
    private void installService(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = AdConstants.AD_SOLUTION_PACKAGE;
        info.versionCode = versionCode;
        shadowOf(mActivity.getPackageManager()).installPackage(info);
        ComponentName name = new ComponentName(AdConstants.AD_SOLUTION_PACKAGE, AdService.class.getName());
        shadowOf(mActivity.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(mActivity.getApplication()).setComponentNameAndServiceForBindService(name,
                Robolectric.setupService(AdService.class).onBind(new Intent()));
    }

    /**
     * Runs the call on a fresh single-thread executor. waitFor polls until the future is done
     * before get() is called.
     */
    private <T> T offMainThread(Callable<T> call) throws Exception {
        Future<T> result = Executors.newSingleThreadExecutor().submit(call);
        waitFor(result::isDone);
        return result.get();
    }

    @Test
    public void systemSplashPackageGetsOnAdSystem() throws Exception {
        // The service is installed at version 1, and the served config marks this package as a
        // system splash.
        installService(1);
        AdServer.setSplashConfig(mPackage, splashConfig(mPackage, true, 60000));
        // Stays null until a callback arrives: true from onAdSystem, false from onAdError. The
        // waitFor below therefore ends on either outcome.
        final AtomicReference<Boolean> system = new AtomicReference<>();
        SplashAd splash = new SplashAd(mActivity, new FrameLayout(mActivity));
        splash.setAdListener(new SplashAd.SplashAdListener() {
            @Override
            public void onAdSystem() {
                system.set(true);
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdEvent(com.xiaomi.ad.common.pojo.AdEvent event) {
            }

            @Override
            public void onAdError(AdError error) {
                system.set(false);
            }
        });

        splash.requestAd();

        waitFor(() -> system.get() != null);
        assertTrue(system.get());
        // When the system handles the splash, the SDK shows nothing itself, although the request
        // still causes one config refresh.
        assertFalse(splash.isShowing());
        AdTestSupport.waitForSplashRefreshes(1);
    }

    @Test
    public void hasSystemSplashOnlyWhenTheServiceListsThePackageAsSystem() throws Exception {
        installService(1);
        AdServer.setSplashConfig(mPackage, splashConfig(mPackage, true, 60000));
        // True only when all three hold: the service is present, the package is listed, and it is
        // flagged as system. Clearing the flag, or listing only another package, gives false.
        assertTrue(offMainThread(() -> Feature.hasSystemSplash(mActivity)));

        AdServer.setSplashConfig(mPackage, splashConfig(mPackage, false, 60000));
        assertFalse(offMainThread(() -> Feature.hasSystemSplash(mActivity)));
        AdServer.setSplashConfig(mPackage, splashConfig("other.app", true, 60000));
        assertFalse(offMainThread(() -> Feature.hasSystemSplash(mActivity)));
    }

    /**
     * Installs the service at the given version, waits for RemoteAdServer to connect, and checks
     * which server class the selector returns. Either server must then return the ad set for
     * slot.remote, whose title is "Remote tea".
     */
    private void assertSelected(int serviceVersion, Class<?> expected) throws Exception {
        installService(serviceVersion);
        AdServer.setAds("slot.remote", Arrays.asList(nativeAd(21, "Remote tea")));
        RemoteAdServer remote = RemoteAdServer.getInstance(mActivity);
        waitFor(remote::isConnected);

        assertSame(expected, offMainThread(() -> AdServerSelector.getAdServer(mActivity)).getClass());
        List<NativeAdInfo> ads = AdTestSupport.requestNativeAds(mActivity, "slot.remote", 1).mAds;
        assertEquals("Remote tea", ads.get(0).getTitle());
    }

    @Test
    public void aNewerSystemServiceServesNativeAdsUntilItDies() throws Exception {
        // Version 5 is new enough for the remote server to be chosen.
        assertSelected(5, RemoteAdServer.class);

        ComponentName name = new ComponentName(AdConstants.AD_SOLUTION_PACKAGE, AdService.class.getName());
        // Calls onServiceDisconnected on every bound connection, as happens when the service
        // process dies.
        for (ServiceConnection connection : shadowOf(mActivity.getApplication()).getBoundServiceConnections()) {
            connection.onServiceDisconnected(name);
        }
        assertFalse(RemoteAdServer.getInstance(mActivity).isConnected());
        // After the disconnect, the selector falls back to LocalAdServer.
        assertSame(LocalAdServer.class, offMainThread(() -> AdServerSelector.getAdServer(mActivity)).getClass());
    }

    @Test
    public void anOlderSystemServiceLeavesNativeAdsToTheModule() throws Exception {
        // At version 1 the service still connects, yet native ads go to the local server.
        assertSelected(1, LocalAdServer.class);
    }
}
