/*
 * Loads InMobi native ads asynchronously per placement and turns each result into a NativeAdItem
 * for the placement's NativeAdsListener. loadNativeAds records the caller's listener, tracks a
 * request event and posts the InMobi load to the main looper, reusing one inner callback per
 * placement. That callback parses the ad JSON, applies AdsBlocker, stamps expiry and slot id, and
 * reports either the item or a mapped error. Retrieved items stay paired with their InMobiNative,
 * so trackClick, trackImpression, onPause and resume can act on the ad behind an item they are
 * given. Expired pairs are pruned only when a later load succeeds and is not blocked.
 */
package com.xiaomi.ad.i18n.internal.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.xiaomi.ad.i18n.internal.utils.AdsBlocker;
import com.xiaomi.ad.i18n.internal.utils.Constants;
import com.xiaomi.ad.i18n.internal.utils.Utils;
import com.xiaomi.ad.i18n.sdk.AdError;
import com.xiaomi.ad.i18n.sdk.NativeAdItem;
import com.xiaomi.ad.i18n.sdk.NativeAdsListener;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.CustomAction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class InmobiAsyncAdsManager {

  private Context mContext;
  /**
   * Lifetime added to the retrieval time: 3600 * 1000 = 3,600,000 ms, so an ad retrieved at t ms
   * gets expire time t + 3,600,000.
   */
  private long mExpireTime = 3600 * 1000L; //1 Hour
  /**
   * Bound to the main looper, so loads and browser launches posted through it run on the main
   * thread.
   */
  Handler mHandler = new Handler(Looper.getMainLooper());
  //DeliveredAds
  Map<Long, InMobiNative> mDeliveredAds = new HashMap<Long, InMobiNative>();
  //RetrievedAds
  Map<NativeAdItem, InMobiNative> mRetrievedAds = new HashMap<NativeAdItem, InMobiNative>();
  /**
   * One InMobi callback per placement id, created on the first load and reused by later loads.
   */
  Map<Long, MiInmobiNativeAdsAsyncListener> mPlaceIdToInmobiListener = new HashMap<Long, MiInmobiNativeAdsAsyncListener>();
  /**
   * Holds the latest caller listener per placement; a new loadNativeAds call for the same id
   * replaces the previous one, and results go to whichever listener is registered when the
   * callback fires.
   */
  Map<Long, NativeAdsListener> mPlaceIdToMiAdsListener = new HashMap<Long, NativeAdsListener>();
  private AdsBlocker adsBlocker;
  private Analytics analytics;

  public InmobiAsyncAdsManager(Context context, AdsBlocker blocker) {
    mContext = context;
    adsBlocker = blocker;
    analytics = Analytics.getInstance(context);
  }

  public void loadNativeAds(final long placementId,
      final NativeAdsListener nativeAdsListener) {
    mPlaceIdToMiAdsListener.put(placementId, nativeAdsListener);
    analytics.getTracker(Constants.CONFIG_KEY).track(
       new CustomAction().addParam(Constants.AD_IM_ASYNC_REQ, 1)
        .addParam(Constants.KEY_TRACK_PKG, mContext.getPackageName())
        .addParam(Constants.KEY_SLOT_ID, AdsSlotManager.getInstance().getSlotId(placementId)));
    // Creating and loading the InMobiNative is deferred to the main thread; each call builds a
    // fresh InMobiNative, so repeated calls issue separate requests that share the placement's
    // callback.
    mHandler.post(new Runnable() {

      @Override
      public void run() {
        MiInmobiNativeAdsAsyncListener listener = mPlaceIdToInmobiListener.get(placementId);
        if (listener == null) {
          listener = new MiInmobiNativeAdsAsyncListener(placementId);
          mPlaceIdToInmobiListener.put(placementId, listener);
        }
        InMobiNative inmobiNative = new InMobiNative(placementId, listener);
        inmobiNative.load();
      }
    });
  }

  public void trackClick(final NativeAdItem item) {
    // Items this manager did not retrieve find no entry and are ignored here, as in onPause,
    // resume and trackImpression.
    InMobiNative inmobiNative = mRetrievedAds.get(item);
    if (inmobiNative != null) {
      inmobiNative.reportAdClick(null);
      // Open the landing page in a browser
      if (item.getLandingURL() != null) {
        mHandler.post(new Runnable() {

          @Override
          public void run() {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(item.getLandingURL()));
            // Required because mContext may be an application or service context rather than an
            // Activity.
            browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(browserIntent);
          }
        });
      }
    }
  }

  public void onPause(NativeAdItem item) {
    InMobiNative inmobiNative = mRetrievedAds.get(item);
    if (inmobiNative != null) {
      inmobiNative.pause();
    }
  }

  public void resume(NativeAdItem item) {
    InMobiNative inmobiNative = mRetrievedAds.get(item);
    if (inmobiNative != null) {
      inmobiNative.resume();
    }
  }

  public void trackImpression(NativeAdItem item, View view) {
    InMobiNative inmobiNative = mRetrievedAds.get(item);
    if (inmobiNative != null) {
      // Binding the view hands impression tracking for it to the InMobi SDK.
      InMobiNative.bind(view, inmobiNative);
    }
  }

  /**
   * True only for ad ids handed to a listener and not yet pruned as expired; items retrieved while
   * no listener was registered are never added to mDeliveredAds.
   */
  boolean isInmobiAsyncAds(long adId) {
    return mDeliveredAds.containsKey(adId);
  }

  class MiInmobiNativeAdsAsyncListener implements InMobiNative.NativeAdListener {

    private long mPlacementId;

    public MiInmobiNativeAdsAsyncListener(Long placementId) {
      mPlacementId = placementId;
    }

    @Override
    public void onAdLoadSucceeded(InMobiNative inMobiNativeInstance) {
      Log.d(Constants.LOG_TAG,
          "AdLoadSucceed! " + inMobiNativeInstance.getAdContent() + "\t" + android.os.Process.myTid());
      long slotId = AdsSlotManager.getInstance().getSlotId(mPlacementId);
      analytics.getTracker(Constants.CONFIG_KEY).track(
          new CustomAction().addParam(Constants.AD_IM_SYNC_RES_SUCCEED, 1)
              .addParam(Constants.KEY_TRACK_PKG, mContext.getPackageName())
              .addParam(Constants.KEY_SLOT_ID, slotId));
      // The ad content is read as a JSON string; a null result from Utils.parseAds takes the else
      // branch below.
      NativeAdItem item = Utils.parseAds((String) inMobiNativeInstance.getAdContent());
      if (item != null) {
        // A blocked ad is reported as AD_BLOCKED_ERROR and kept in neither map.
        if (adsBlocker.isAdsBlocked(item)) {
          Log.d(Constants.LOG_TAG, "Ads retrieved successfully but blocked by us!");
          if (mPlaceIdToMiAdsListener.containsKey(mPlacementId)) {
            mPlaceIdToMiAdsListener.get(mPlacementId).onAdsLoadFailed(
                new AdError(AdError.AdErrorCode.AD_BLOCKED_ERROR));
          }
        } else {
          // One timestamp sets both fields, so expire time minus retrieved time is exactly
          // mExpireTime.
          long getTime = System.currentTimeMillis();
          item.setExpireTime(getTime + mExpireTime);
          item.setAdsRetrievedTime(getTime);
          item.setSlotId(slotId);
          // Ads whose items have expired are destroyed and dropped, so the maps hold only live ads.
          Iterator<Map.Entry<NativeAdItem, InMobiNative>> retrieved = mRetrievedAds.entrySet().iterator();
          while (retrieved.hasNext()) {
            Map.Entry<NativeAdItem, InMobiNative> entry = retrieved.next();
            if (entry.getKey().isExpired()) {
              mDeliveredAds.remove(entry.getKey().getAdId());
              entry.getValue().destroy();
              retrieved.remove();
            }
          }
          // Pruning runs before this put, so the new item is never dropped in the same pass.
          mRetrievedAds.put(item, inMobiNativeInstance);
          // Without a registered listener the pair is still kept in mRetrievedAds but not marked
          // delivered.
          if (mPlaceIdToMiAdsListener.containsKey(mPlacementId)) {
            mDeliveredAds.put(item.getAdId(), inMobiNativeInstance);
            mPlaceIdToMiAdsListener.get(mPlacementId).onAdsLoadSucceed(item);
          }
        }
      } else {
        // Parsing returned null: the content was null, blank, malformed or missing a key.
        Log.d(Constants.LOG_TAG, "Load Ads Failed!");
        if (mPlaceIdToMiAdsListener.containsKey(mPlacementId)) {
          mPlaceIdToMiAdsListener.get(mPlacementId).onAdsLoadFailed(
              new AdError(AdError.AdErrorCode.INTERNAL_ERROR));
        }
        analytics.getTracker(Constants.CONFIG_KEY).track(
           new CustomAction().addParam(Constants.AD_IM_ASYNC_PARSE_FAILED, 1)
            .addParam(Constants.KEY_TRACK_PKG, mContext.getPackageName())
            .addParam(Constants.KEY_SLOT_ID, slotId));
      }
    }

    @Override
    public void onAdLoadFailed(InMobiNative inMobiNativeInstance, InMobiAdRequestStatus status) {
      // With no listener for the placement the failure is neither reported nor tracked.
      if (mPlaceIdToMiAdsListener.containsKey(mPlacementId)) {
        AdError.AdErrorCode errorCode ;
        // Maps InMobi status codes onto the SDK's own error codes; for example NO_FILL becomes
        // NO_FILL_ERROR, and any code not listed becomes UNKNOWN_ERROR.
        switch (status.getStatusCode()) {
          case AD_ACTIVE:
            errorCode = AdError.AdErrorCode.AD_ACTIVE_ERROR;
            break;
          case NETWORK_UNREACHABLE:
            errorCode = AdError.AdErrorCode.NETWORK_ERROR;
            break;
          case NO_FILL:
            errorCode = AdError.AdErrorCode.NO_FILL_ERROR;
            break;
          case REQUEST_INVALID:
            errorCode = AdError.AdErrorCode.REQUEST_INVALID_MESSAGE_ERROR;
            break;
          case REQUEST_TIMED_OUT:
            errorCode = AdError.AdErrorCode.REQUEST_TIMED_OUT_ERROR;
            break;
          case REQUEST_PENDING:
            errorCode = AdError.AdErrorCode.REQUEST_PENDING_ERROR;
            break;
          case INTERNAL_ERROR:
            errorCode = AdError.AdErrorCode.INTERNAL_ERROR;
            break;
          case SERVER_ERROR:
            errorCode = AdError.AdErrorCode.SERVER_ERROR;
            break;
          case EARLY_REFRESH_REQUEST:
            errorCode = AdError.AdErrorCode.LOAD_TOO_FREQUENTLY_ERROR;
            break;
          default:
            errorCode = AdError.AdErrorCode.UNKNOWN_ERROR;
            break;
        }
        mPlaceIdToMiAdsListener.get(mPlacementId).onAdsLoadFailed(new AdError(errorCode));
        // The err parameter carries the value from errorCode.getErrorCode(), matching the AdError
        // just sent to the listener.
        analytics.getTracker(Constants.CONFIG_KEY).track(
            new CustomAction().addParam(Constants.AD_IM_SYNC_RES_FAILED, 1)
                .addParam(Constants.KEY_TRACK_PKG, mContext.getPackageName())
                .addParam(Constants.KEY_SLOT_ID, AdsSlotManager.getInstance().getSlotId(mPlacementId))
                .addParam(Constants.AD_ERROR_CODE, errorCode.getErrorCode()));
      }
    }

    /**
     * Display, dismissal and leaving-the-app events need no handling here.
     */
    @Override
    public void onAdDisplayed(InMobiNative inMobiNativeInstance) {
    }

    @Override
    public void onAdDismissed(InMobiNative inMobiNativeInstance) {
    }

    @Override
    public void onUserLeftApplication(InMobiNative inMobiNativeInstance) {
    }
  }
}
