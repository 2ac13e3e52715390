/*
 * Loads interstitial and game-video ads for a game activity and shows them in a separate
 * AdPuppetActivity. A request method builds the ad and wraps it with the game activity in an
 * entry. It then wires a listener that forwards events to the caller and marks the entry loaded,
 * starts loading and stores the entry in the static map under its position ID. A show method
 * checks that the entry is loaded and of the matching kind, then starts the puppet activity. That
 * activity calls showFullScreenAd to register itself and render the ad. Callers must request, wait
 * for onAdLoaded, then show.
 */
package com.xiaomi.ad.puppet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.xiaomi.ad.AdListener;
import com.xiaomi.ad.GameAd;
import com.xiaomi.ad.IAd;
import com.xiaomi.ad.InterstitialAd;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;
import com.xiaomi.ad.common.pojo.AdType;
import com.xiaomi.ad.internal.common.util.Logger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Static registry holding at most one ad per position ID. A new request for the same ID replaces
 * the earlier entry. Entries leave the map only in finishPuppet, each when its own ad ends.
 */
public class AdPuppetManager {

    private AdPuppetManager() {
    }

    /**
     * Constant logging tag.
     */
    private static final String TAG = "AdPuppetManager";


    /**
     * Intent extra keys shared with AdPuppetActivity, which reads them back in onCreate.
     */
    static final String KEY_INTENT_POSITION_ID = "position_id";
    static final String KEY_AD_TYPE = "ad_type";

    private static final Handler sUIHandler = new Handler(Looper.getMainLooper());

    /**
     * Written by the request methods with put and cleared only by finishPuppet's two-argument
     * remove.
     */
    private static final ConcurrentHashMap<String, TrusteeshipAd> sAdMap = new ConcurrentHashMap<String, TrusteeshipAd>();

    /*package*/
    static boolean showFullScreenAd(final String adPositionID, ViewGroup viewGroup) {
        // Returns false, which makes AdPuppetActivity finish itself, when the ID has no entry or
        // the container's context is not an Activity.
        if (null == viewGroup || TextUtils.isEmpty(adPositionID)) {
            return false;
        }
        TrusteeshipAd trusteeshipAd = sAdMap.get(adPositionID);
        if (null == trusteeshipAd) {
            return false;
        }
        Context context = viewGroup.getContext();
        if (null == context) {
            return false;
        }

        if (!(context instanceof Activity)) {
            return false;
        }
        // Stored so that finishPuppet can close this activity when the ad reports skip, finish or
        // click.
        trusteeshipAd.setAdContainerActivity((Activity) context);
        // The loaded flag is not checked here; the show methods check it before the puppet
        // activity is started.
        trusteeshipAd.getAd().show(viewGroup);
        return true;
    }

    /**
     * Starts AdPuppetActivity from the game activity, passing the ID and the entry's type as
     * extras. The activity then calls back into showFullScreenAd.
     */
    private static void showAdView(final String adPositionID) {
        if (TextUtils.isEmpty(adPositionID)) {
            return;
        }
        TrusteeshipAd trusteeshipAd = sAdMap.get(adPositionID);
        if (null == trusteeshipAd) {
            return;
        }

        // Non-null, because both request methods reject a null activity before creating an entry.
        Activity gameActivity = trusteeshipAd.getGameActivity();

        Intent intent = new Intent(gameActivity, AdPuppetActivity.class);
        intent.putExtra(KEY_INTENT_POSITION_ID, adPositionID);
        intent.putExtra(KEY_AD_TYPE, trusteeshipAd.getAdType().value());
        gameActivity.startActivity(intent);

    }

    /**
     * 请求插屏广告
     *
     * @throws Exception if activity is null or adPositionID is empty
     */
    public static void requestInterstitialAd(final Activity activity, final String adPositionID, final AdListener adListener) {
        if (null == activity || TextUtils.isEmpty(adPositionID)) {
            // The checked Exception leaves through sneakyThrow, so a catch clause for
            // RuntimeException does not catch it.
            throw sneakyThrow(new Exception("activity cannot be null or adPositionID cannot by empty."));
        }

        InterstitialAd puppetAd = new InterstitialAd(activity);

        // The container starts as null; showFullScreenAd fills it in once the puppet activity
        // exists.
        final TrusteeshipInterstitialAd trusteeshipAd = new TrusteeshipInterstitialAd(adPositionID, puppetAd, activity, null);
        puppetAd.setAdListener(new AdListener() {
            @Override
            public void onAdEvent(AdEvent adEvent) {
                if (null != adListener) {
                    adListener.onAdEvent(adEvent);
                }
                Logger.error(TAG, "puppet onAdEvent:" + adEvent.name());
                // The caller's listener is told first. Click, skip and finish events then close the
                // puppet activity and drop the entry, so the ad must be requested again before the
                // next show.
                if (AdEvent.TYPE_SKIP == adEvent.mType || AdEvent.TYPE_FINISH == adEvent.mType
                        || AdEvent.TYPE_CLICK == adEvent.mType) {
                    finishPuppet(adPositionID, trusteeshipAd);
                }
            }

            @Override
            public void onAdError(AdError adError) {
                Logger.error(TAG, "puppet onAdError:" + adError);
                if (null != adListener) {
                    adListener.onAdError(adError);
                }
            }

            @Override
            public void onAdLoaded() {
                Logger.error(TAG, "puppet onAdLoaded");
                // isInterstitialAdReady reads this flag; until it is set, showInterstitialAd
                // refuses to show.
                trusteeshipAd.setAdDataLoaded(true);
                if (null != adListener) {
                    adListener.onAdLoaded();
                }
            }
        });

        puppetAd.requestAd(adPositionID);

        // Replaces any earlier entry for this ID. The readiness checks then see the new, unloaded
        // entry and return false until it loads.
        sAdMap.put(adPositionID, trusteeshipAd);
    }

    public static boolean isInterstitialAdReady(String adPositionID) {
        TrusteeshipAd trusteeshipAd = sAdMap.get(adPositionID);
        // Also false when the ID was last requested as a game video, since the entry must be a
        // TrusteeshipInterstitialAd. A null ID fails here too, because ConcurrentHashMap.get
        // throws on a null key.
        if (null == trusteeshipAd || !(trusteeshipAd instanceof TrusteeshipInterstitialAd) || !((TrusteeshipInterstitialAd) trusteeshipAd).isAdDataLoaded()) {
            Logger.error(TAG, "cannot show interstitial ad view.");
            return false;
        }
        return true;
    }

    /**
     * 显示插屏广告
     */
    public static boolean showInterstitialAd(final String adPositionID) {
        if (!isInterstitialAdReady(adPositionID)) {
            Logger.error(TAG, "cannot show interstitial ad view.");
            return false;
        }

        // True means only that the puppet activity was started. That activity can still finish
        // without showing if showFullScreenAd fails.
        showAdView(adPositionID);
        return true;
    }

    /**
     * 请求游戏视频广告
     *
     * @throws Exception if activity is null or adPositionID is empty
     */
    public static void requestGameVideoAd(final Activity activity, final String adPositionID, final AdListener adListener) {
        if (null == activity || TextUtils.isEmpty(adPositionID)) {
            throw sneakyThrow(new Exception("activity cannot be null or adPositionID cannot by empty."));
        }

        GameAd gameAd = new GameAd(activity);

        // Same wiring as the interstitial request, except that no events are logged.
        final TrusteeshipGameVideoAd trusteeshipAd = new TrusteeshipGameVideoAd(adPositionID, gameAd, activity, null);
        gameAd.setAdListener(new AdListener() {
            @Override
            public void onAdEvent(AdEvent adEvent) {
                if (null != adListener) {
                    adListener.onAdEvent(adEvent);
                }
                // Same ending rule as the interstitial listener: click, skip and finish close the
                // puppet and remove the entry.
                if (AdEvent.TYPE_SKIP == adEvent.mType || AdEvent.TYPE_FINISH == adEvent.mType
                        || AdEvent.TYPE_CLICK == adEvent.mType) {
                    finishPuppet(adPositionID, trusteeshipAd);
                }
            }

            @Override
            public void onAdError(AdError adError) {
                if (null != adListener) {
                    adListener.onAdError(adError);
                }
            }

            @Override
            public void onAdLoaded() {
                // Read by isGameVideoReady; the entry stays unready until this runs.
                trusteeshipAd.setAdDataLoaded(true);
                if (null != adListener) {
                    adListener.onAdLoaded();
                }
            }
        });
        gameAd.requestAd(adPositionID);

        // Replaces any earlier entry for this ID, interstitial or game video.
        sAdMap.put(adPositionID, trusteeshipAd);
    }

    public static boolean isGameVideoReady(String adPositionID) {
        TrusteeshipAd trusteeshipAd = sAdMap.get(adPositionID);
        // Type-checked like the interstitial case: an ID whose current entry is an interstitial
        // reports false here.
        if (null == trusteeshipAd || !(trusteeshipAd instanceof TrusteeshipGameVideoAd) || !((TrusteeshipGameVideoAd) trusteeshipAd).isAdDataLoaded()) {
            Logger.error(TAG, "cannot show game video view.");
            return false;
        }
        return true;
    }

    /**
     * 显示游戏视频广告
     */
    public static boolean showGameVideoAd(final String adPositionID) {
        if (!isGameVideoReady(adPositionID)) {
            Logger.error(TAG, "cannot show game video view.");
            return false;
        }

        // As with interstitials, true only confirms that the puppet activity was launched.
        showAdView(adPositionID);
        return true;
    }

    /**
     * The ended ad's entry is removed even when no container activity was recorded; a newer
     * request for the same ID keeps its own. An activity that is already finishing is left alone,
     * so repeated ending events do nothing more.
     */
    private static void finishPuppet(final String adPositionID, final TrusteeshipAd trusteeshipAd) {
        if (null == trusteeshipAd) {
            return;
        }
        // The two-argument remove drops the entry only while it is still mapped to this ID.
        sAdMap.remove(adPositionID, trusteeshipAd);
        Activity puppetActivity = trusteeshipAd.getAdContainerActivity();
        if (null == puppetActivity) {
            return;
        }
        // Skips a second finish when several ending events arrive, for example click followed by
        // finish.
        if (puppetActivity.isFinishing()) {
            return;
        }
        puppetActivity.finish();

        Logger.error(TAG, "finishPuppet Activity...");
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the checked exception propagates without a
        // throws clause. The RuntimeException return type lets callers write "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }

    /**
     * One registry entry. It ties an ad to the game activity that launches the puppet and to the
     * container activity that showFullScreenAd records.
     */
    private static abstract class TrusteeshipAd {
        // 显示广告的Activity
        private Activity mAdContainerActivity = null;

        private Activity mGameActivity = null;
        private String mPositionID = null;

        /**
         * Entries start unloaded; the request methods' onAdLoaded listeners set this to true.
         */
        private boolean mAdDataLoaded = false;

        public TrusteeshipAd(final String positionID, final Activity gameActivity, final Activity adContainerActivity) {
            mPositionID = positionID;
            mAdContainerActivity = adContainerActivity;
            mGameActivity = gameActivity;
        }

        /**
         * Sent as the ad type extra, which AdPuppetActivity checks against AD_UNKNOWN and splash.
         */
        public abstract AdType getAdType();


        public abstract IAd getAd();

        public Activity getAdContainerActivity() {
            return mAdContainerActivity;
        }

        public void setAdContainerActivity(Activity activity) {
            this.mAdContainerActivity = activity;
        }

        public Activity getGameActivity() {
            return mGameActivity;
        }

        public String getPositionID() {
            return mPositionID;
        }

        public boolean isAdDataLoaded() {
            return mAdDataLoaded;
        }

        public void setAdDataLoaded(boolean loaded) {
            this.mAdDataLoaded = loaded;
        }
    }

    /**
     * Interstitial entry, matched by isInterstitialAdReady through its class.
     */
    private static class TrusteeshipInterstitialAd extends TrusteeshipAd {
        private InterstitialAd mAd = null;

        public TrusteeshipInterstitialAd(final String positionID, final InterstitialAd ad,
                                         final Activity gameActivity,
                                         final Activity adContainerActivity) {
            super(positionID, gameActivity, adContainerActivity);
            mAd = ad;
        }

        @Override
        public AdType getAdType() {
            return AdType.AD_INTERSTITIAL;
        }

        @Override
        public InterstitialAd getAd() {
            return mAd;
        }
    }

    /**
     * Game-video entry, matched by isGameVideoReady through its class.
     */
    private static class TrusteeshipGameVideoAd extends TrusteeshipAd {
        private GameAd mGameVideoAd = null;

        public TrusteeshipGameVideoAd(final String positionID, final GameAd ad,
                                      final Activity gameActivity,
                                      final Activity adContainerActivity) {
            super(positionID, gameActivity, adContainerActivity);
            mGameVideoAd = ad;
        }

        @Override
        public AdType getAdType() {
            return AdType.AD_GAME_VIDEO;
        }

        @Override
        public GameAd getAd() {
            return mGameVideoAd;
        }


    }


}
