/*
 * Holds shared string constants: short tracking keys, two package-name strings, and the system ad
 * solution's package, which RemoteAdServer uses both as its service target and to read the remote
 * version code.
 */
package com.xiaomi.ad.internal;

/**
 * Tracking keys and the package names of the system ad solution.
 */
public class AdConstants {

    public static final String KEY_TYPE = "type";
    public static final String KEY_PACKAGE = "package";
    public static final String KEY_N = "n";
    public static final String KEY_E = "e";
    public static final String KEY_T = "t";
    public static final String KEY_EX = "ex";
    public static final String KEY_V = "v";

    public static final String GAME_ANALYTICS_PACKAGE = "systemadsolution_gameanalytics";
    public static final String AD_FEEDBACK_PACKAGE = "systemadsolution_adfeedback";

    public static final String AD_SOLUTION_PACKAGE = "com.miui.systemAdSolution";

    public static final String ACTIVE = "active";
}
