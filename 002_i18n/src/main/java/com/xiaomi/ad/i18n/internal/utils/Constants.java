/*
 * Holds the log tag plus the parameter names and event values used to build analytics events, each
 * event being a CustomAction sent to the tracker chosen by CONFIG_KEY.
 */
package com.xiaomi.ad.i18n.internal.utils;

public class Constants {

  public final static String LOG_TAG = "MiAdsSdk_i18n";

  /**
   * Passed to Analytics.getTracker to pick the tracker that every event in these files goes to.
   */
  public final static String CONFIG_KEY = "systemadsolution_i18n";

  /**
   * Carries the host app's package name on each tracked event.
   */
  public final static String KEY_TRACK_PKG = "pn";

  public final static String KEY_TRACK_EXPERIMENT = "ei";

  public final static String KEY_TRACK_TRIGGER = "ti";

  public final static String KEY_TRACK_AD_ID = "ai";

  public final static String KEY_TRACK_NET_TYPE = "n";

  public final static String KEY_TRACK_AD_EVENT = "e";

  public final static String KEY_TRACK_SRC = "src";

  /**
   * Carries the slot id that AdsSlotManager returns for a placement id.
   */
  public final static String KEY_SLOT_ID = "si";

  public final static String KEY_TRACK_RETRIEVE_TIME = "rt";

  public final static String KEY_EVENT_TIME = "t"; // Event time

  public final static String KEY_TEMPLATE_ID = "tp";

  public final static String KEY_TAG_ID = "tagid";

  public final static String KEY_PLATFORM = "pf"; // Platform

  public final static String KEY_EXTRA_INFO = "ex"; // Extra params

  public final static String KEY_APP_KEY = "appKey";

  public final static String AD_EVENT_VIEW = "VIEW";

  public final static String AD_EVENT_CLICK = "CLICK";

  public final static String AD_EVENT_CLICK_CLIENT_REPORT = "CLICK-UR";

  public final static String VALUE_PLATFORM_XIAOMI = "m";

  public final static String AD_EVENT_CLOSE_VIEW = "CLOSE";

  public final static String AD_FB_SYNC_REQ = "fbs";

  public final static String AD_FB_ASYNC_REQ = "fba";

  public final static String AD_IM_SYNC_REQ = "ims";

  /**
   * Counted once per loadNativeAds call in InmobiAsyncAdsManager, which records success under
   * AD_IM_SYNC_RES_SUCCEED, failure under AD_IM_SYNC_RES_FAILED and unreadable content under
   * AD_IM_ASYNC_PARSE_FAILED.
   */
  public final static String AD_IM_ASYNC_REQ = "ima";

  public final static String AD_FB_SYNC_RES = "fbs-r";

  public final static String AD_FB_ASYNC_RES_SUCCEED = "fba-rs";

  public final static String AD_FB_ASYNC_RES_FAILED = "fba-rf";

  public final static String AD_IM_SYNC_RES_SUCCEED = "ims-rs";

  public final static String AD_IM_SYNC_RES_FAILED = "ims-rf";

  public final static String AD_IM_ASYNC_RES = "ima-r";

  public final static String AD_FB_ASYNC_PARSE_FAILED = "fba-pe";

  public final static String AD_IM_ASYNC_PARSE_FAILED = "ima-pe";

  /**
   * Sent with failure events, holding the code of the AdError reported to the listener.
   */
  public final static String AD_ERROR_CODE = "err";
}
