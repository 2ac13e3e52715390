/*
 * Reports upgrade start, upgrade end and errors as custom analytics actions on one monitor
 * tracker, keyed by the current package name. Each method stops with a warning unless the running
 * package is one fixed package. It then reads that package's version code through AppVersionHelper
 * and builds version pairs with joinVersion. Exceptions are caught and logged as stack-trace text.
 */
package com.xiaomi.ad.internal.common.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.xiaomi.ad.common.SdkConfig;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.CustomAction;

public class TrackUtils {
    public static void trackUpgradeStart(Context context, String tag, String module,
                                         String version) {
        // A null context is only logged, and the event is dropped.
        if (context == null) {
            Logger.error(tag, "context is not initialized");
            return;
        }
        try {
            String pkg = context.getPackageName();
            if (!"com.miui.systemAdSolution".equals(pkg)) {
                Logger.warn(tag, "Utils.track not support package " + pkg);
                return;
            }

            String currentVersion = String.valueOf(AppVersionHelper.getVersionCode(context, pkg));
            String androidVersion = String.valueOf(Build.VERSION.SDK_INT);

            CustomAction action = Actions.newCustomAction();
            // sa is the target version. ss pairs the Android SDK level with it, and sm pairs the
            // installed version code with it. For example, SDK 30, installed 120 and target 125
            // give ss=30_125 and sm=120_125.
            action.addParam("sa", version);
            action.addParam("ss", joinVersion(androidVersion, version));
            action.addParam("sm", joinVersion(currentVersion, version));

            if (SdkConfig.DEBUG) {
                Logger.debug(tag, "start upgrade pkg:" + pkg + ", module:" + module
                        + ", currentVersion:" + currentVersion + ", androidVersion:"
                        + androidVersion + ", newVersion:" + version);
            }

            Analytics.getInstance(context).getTracker("systemadsolution_monitor").track(pkg, action);

        } catch (Exception e) {
            Logger.error(tag, CommonUtils.getStackTrace(e));
        }
    }

    public static void trackUpgradeEnd(Context context, String tag, String module,
                                       String oldVersion) {
        if (context == null) {
            Logger.error(tag, "context is not initialized");
            return;
        }
        try {
            String pkg = context.getPackageName();
            if (!"com.miui.systemAdSolution".equals(pkg)) {
                Logger.warn(tag, "Utils.track not support package " + pkg);
                return;
            }

            String currentVersion = String.valueOf(AppVersionHelper.getVersionCode(context, pkg));
            String androidVersion = String.valueOf(Build.VERSION.SDK_INT);

            CustomAction action = Actions.newCustomAction();
            // At upgrade end the installed version is the new one. With SDK 30, installed 125 and
            // old 120, this gives ea=125, es=30_125 and em=120_125.
            action.addParam("ea", currentVersion);
            action.addParam("es", joinVersion(androidVersion, currentVersion));
            action.addParam("em", joinVersion(oldVersion, currentVersion));

            if (SdkConfig.DEBUG) {
                Logger.debug(tag, "End upgrade pkg:" + pkg + ", module:" + module
                        + ", currentVersion:" + currentVersion + ", androidVersion:"
                        + androidVersion + ", oldVersion:" + oldVersion);
            }

            Analytics.getInstance(context).getTracker("systemadsolution_monitor").track(pkg, action);

        } catch (Exception e) {
            Logger.error(tag, CommonUtils.getStackTrace(e));
        }
    }

    /**
     * 记录异常信息
     *
     * @param context   context
     * @param throwable 异常信息
     * @param tag       日志 Tag
     */
    public static void trackError(Context context, String tag, Throwable throwable) {
        try {
            // The error is logged locally before the package check, so it reaches the log even
            // when tracking is skipped.
            String msg = CommonUtils.getStackTrace(throwable);

            Logger.error(tag, msg);

            // A null context throws here and is caught below, after the error has already been
            // logged.
            String pkg = context.getPackageName();
            if (!"com.miui.systemAdSolution".equals(pkg)) {
                Logger.warn(tag, "Utils.track not support package " + pkg);
                return;
            }

            String currentVersion = String.valueOf(AppVersionHelper.getVersionCode(context, pkg));

            CustomAction action = Actions.newCustomAction();
            // The full stack-trace text is sent as the message, with the current version code
            // alongside it.
            action.addParam("msg", msg);
            action.addParam("msg_v", currentVersion);
            Analytics.getInstance(context).getTracker("systemadsolution_monitor").track(pkg, action);

        } catch (Exception e) {
            Logger.error(tag, CommonUtils.getStackTrace(e));
        }
    }

    /**
     * A null first part becomes the text "null", and an empty or null second part drops the
     * separator. For example, joinVersion("30", "") gives "30" and joinVersion(null, "5") gives
     * "null_5".
     */
    private static String joinVersion(String versionA, String versionB) {
        if (versionA == null) {
            versionA = "null";
        }

        if (TextUtils.isEmpty(versionB)) {
            return versionA;
        }

        return versionA + "_" + versionB;
    }
}
