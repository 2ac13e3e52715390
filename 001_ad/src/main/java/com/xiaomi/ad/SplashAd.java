/*
 * Shows a splash ad inside a given container. From a splash configuration it chooses whether to
 * show a default splash and load an ad, hand over to the system splash, or report an error.
 * requestAd marks the splash as showing and, on a background thread, runs fetchSplashAd and then
 * refreshes the stored configuration, while a guard dismisses the splash after six seconds. The
 * AdView reports through mAdViewListener; errors and closing events remove the AdView from the
 * container and clear mIsShowing before the app listener is told. Every listener call is posted to
 * the main looper.
 */
package com.xiaomi.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.ad.common.api.SplashAdRequest;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;
import com.xiaomi.ad.common.pojo.SplashConfig;
import com.xiaomi.ad.internal.common.SplashConfigStore;
import com.xiaomi.ad.internal.common.AppInfoProvider;
import com.xiaomi.ad.internal.common.config.SplashConfigReader;
import com.xiaomi.ad.internal.common.module.ModuleManager;
import com.xiaomi.ad.internal.common.util.Logger;
import com.xiaomi.ad.internal.connection.LocalAdServer;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class SplashAd {
    private static final String TAG = "AdSdk-SplashAd";
    private Context mContext;
    /**
     * Sized to match its parent and added to the container once, in the constructor.
     */
    private AdView mAdView;
    private ViewGroup mContainer;
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    private View mDefaultAdView;
    private SplashAdListener mAdListener;
    /**
     * A cached pool, so the fetch and the configuration refresh it queues can run on separate
     * threads.
     */
    private ExecutorService mExecutor = Executors.newCachedThreadPool();
    private boolean mIsShowing;

    public SplashAd(final Context context, ViewGroup container) {
        mContext = context;
        mContainer = container;
        mAdView = new AdView(mContext);
        mAdView.setAdListener(mAdViewListener);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mAdView.setLayoutParams(params);
        mContainer.addView(mAdView);
    }

    public void requestAd() {
        try {
            // Set before the background work starts, so isShowing is true as soon as requestAd
            // returns.
            mIsShowing = true;
            // Clears views from an earlier request, such as a previous default splash.
            mAdView.removeAllViews();
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    Logger.debug(TAG, "requestAd");
                    SplashAdRequest adRequest = new SplashAdRequest("", "",
                            mContext.getPackageName());
                    fetchSplashAd(adRequest);
                    // Queued only after fetchSplashAd returns, so the fetch reads the
                    // configuration as it stood before this refresh.
                    mExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            String local = LocalAdServer.getInstance(mContext)
                                    .getSplashConfig(mContext.getPackageName());
                            SplashConfigStore.getInstance(mContext).saveSplashConfig(local);
                            SplashConfigStore.getInstance(mContext).requestConfig();
                        }
                    });
                }
            });
            // Six seconds after the request the splash is dismissed, whatever state the ad has
            // reached.
            mUIHandler.postDelayed(mSafetyGuard, 6000);
        } catch (Exception e) {
            Logger.errorException(TAG, "requestAd", e);
        }
    }


    public void skip() {
        if (mAdView != null) {
            mAdView.skip();
        }
    }

    public void finish() {
        if (mAdView != null) {
            mAdView.finish();
        }
    }

    /**
     * Runs on the executor thread. The configuration read for the app is used if it lists this
     * package, otherwise the stored local one. With no usable configuration, it starts a module
     * update only when the stored one has expired, then falls through. With one, it shows the
     * default splash and requests the ad unless the configuration marks a system splash and the
     * device has one. Any path that does not return early ends in onSystemSplash when the device
     * supports it, and otherwise in ERROR_SPLASH_CONFIG_NOT_READY.
     */
    private void fetchSplashAd(final SplashAdRequest adRequest) {
        Logger.debug(TAG, "fetchSplashAd " + adRequest.mPackageName);
        SplashConfigStore store = SplashConfigStore.getInstance(mContext);
        String config = SplashConfigReader.read(AppInfoProvider.getContext());
        //如果广告sdk没有配置启动页，则取模块内的配置
        if (!hasSplashPackage(config)) {
            config = store.getLocalSplashConfig();
        }
        // For example, a configuration that parses but does not list this package lands here, as
        // does one that fails to parse.
        if (TextUtils.isEmpty(config) || !hasSplashPackage(config)) {
            if (store.isConfigExpired()) {
                ModuleManager.getInstance(mContext).update();
            }
        } else {
            try {
                boolean isSystemSplash = isSystemSplash(config);
                // A non-system splash is always shown here; a system splash is shown here only on
                // a device without one, and otherwise control falls through to onSystemSplash.
                if (!isSystemSplash || !Feature.hasSystemSplash(mContext)) {
                    boolean ready = showDefaultSplash(config);
                    // ready only means a LocalAdServer instance was found; a null splash view is
                    // reported later from the main thread.
                    if (ready) {
                        mAdView.requestAd(adRequest);
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            if (Feature.hasSystemSplash(mContext)) {
                onSystemSplash();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        onSplashAdError(AdError.ERROR_SPLASH_CONFIG_NOT_READY);
    }

    /**
     * Any parse failure, such as a missing or malformed configuration, counts as not listing the
     * package.
     */
    private boolean hasSplashPackage(String config) {
        try {
            SplashConfig splashConfig = SplashConfig.valueOf(new JSONObject(config));
            return splashConfig.hasPackage(mContext.getPackageName());
        } catch (Exception e) {
            return false;
        }
    }

    private boolean isSystemSplash(String config) {
        try {
            SplashConfig splashConfig = SplashConfig.valueOf(new JSONObject(config));
            return splashConfig.isSystemSplash(mContext.getPackageName());
        } catch (Exception e) {
            return false;
        }
    }

    private boolean showDefaultSplash(String config) {
        Logger.debug(TAG, "showDefaultSplash");
        LocalAdServer localAdServer = LocalAdServer.getInstance(mContext);
        if (localAdServer != null) {
            Logger.debug(TAG, "createDefaultSplashView ");
            // Created on the calling thread, but added to the AdView in the posted task so the
            // view tree is changed on the main thread.
            mDefaultAdView = localAdServer
                    .createDefaultSplashView(config, mContext.getPackageName());
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mDefaultAdView == null) {
                        onSplashAdError(AdError.ERROR_SPLASH_CONFIG_NOT_READY);
                    } else {
                        Logger.debug(TAG, "addView ");
                        mAdView.addView(mDefaultAdView,
                                new ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
            });
            return true;
        }
        return false;
    }

    private void dismissSplash() {
        mIsShowing = false;
        if (mContainer != null) {
            mContainer.removeView(mAdView);
        }
    }


    private void onSystemSplash() {
        // Clears the flag at once but leaves the AdView in the container; only the listener call
        // is posted.
        mIsShowing = false;
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdSystem();
                }
            }
        });
    }

    private void onSplashAdError(final AdError error) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Dismissing first means isShowing already reads false inside the app's onAdError.
                dismissSplash();
                if (mAdListener != null && error != null) {
                    mAdListener.onAdError(error);
                }
            }
        });
    }

    /**
     * Unlike errors and closing events, a load leaves the splash state unchanged.
     */
    private void onSplashAdLoaded() {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdListener != null) {
                    mAdListener.onAdLoaded();
                }
            }
        });
    }

    private void onSplashAdEvent(final AdEvent e) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Click, customized click, skip, finish and interrupt all close the splash, and
                // other types leave it up; every event is then forwarded to the app listener.
                switch (e.mType) {
                    case AdEvent.TYPE_CLICK:
                    case AdEvent.TYPE_CLICK_CUSTOMIZE:
                        dismissSplash();
                        break;
                    case AdEvent.TYPE_SKIP:
                    case AdEvent.TYPE_FINISH:
                    case AdEvent.TYPE_INTERRUPT:
                        dismissSplash();
                        break;
                    default:
                        break;
                }
                if (mAdListener != null) {
                    mAdListener.onAdEvent(e);
                }
            }
        });
    }

    private AdListener mAdViewListener = new AdListener() {
        @Override
        public void onAdError(AdError error) {
            Logger.error(TAG, "onAdError : " + error);
            onSplashAdError(error);
        }

        @Override
        public void onAdEvent(AdEvent event) {
            Logger.debug(TAG, "onAdEvent");
            onSplashAdEvent(event);
        }

        @Override
        public void onAdLoaded() {
            onSplashAdLoaded();
        }
    };

    public void setAdListener(SplashAdListener adListener) {
        mAdListener = adListener;
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    /**
     * Run by the delayed post in requestAd.
     */
    private Runnable mSafetyGuard = new Runnable() {
        @Override
        public void run() {
            dismissSplash();
        }
    };

    /**
     * onAdSystem tells the app to use the system splash instead.
     */
    public interface SplashAdListener extends AdListener {
        void onAdSystem();
    }


}
