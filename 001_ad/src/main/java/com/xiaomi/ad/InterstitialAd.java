/*
 * Loads one native ad and shows it full-screen in a popup over a given view, passing load results
 * and ad events on to an app listener. requestAd asks the NativeAd for a single ad with assets
 * prepared, and its callback keeps the first result. show only renders once that result is stored.
 * The NativeAdView renders the ad and reports to an internal listener, which closes the popup on a
 * click or skip and forwards the other events. mSkipped and mClicked hold the latest event and
 * decide whether a later dismissal is reported as a skip.
 */
package com.xiaomi.ad;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;
import com.xiaomi.ad.common.pojo.NativeAdInfo;
import com.xiaomi.ad.internal.common.util.Logger;
import com.xiaomi.ad.internal.popup.PopupLayout;

import java.util.List;

public class InterstitialAd implements IAd {
    public static final String TAG = "InterstitialAd";
    private Context mContext;
    NativeAd mNativeAd;
    private NativeAdView mAdView;
    private NativeAdInfo mAdInfo;
    private AdListener mAdListener;
    /**
     * Created on the first show that has ad info, and only cleared again if showing throws; while
     * it is non-null, show builds no new popup.
     */
    private PopupLayout mPopupWindow;
    /**
     * Each event overwrites both flags, so they describe only the most recent event; for example,
     * a click followed by a view event leaves both false.
     */
    private boolean mSkipped;
    private boolean mClicked;

    public InterstitialAd(Context context) {
        mContext = context;
        mNativeAd = new NativeAd(mContext);
        mAdView = new NativeAdView(mContext);
        // The view reports to mAdViewListener rather than straight to the app, so the popup can
        // react before the app hears of the event.
        mAdView.setAdListener(mAdViewListener);
    }

    public void requestAd(String adId) {
        mNativeAd.setNativeAdListener(mNativeAdListener);
        // Asks for a count of 1 with asset preparation on; the load callback only ever uses index
        // 0.
        mNativeAd.requestAd(adId, 1, true);
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    private NativeAd.NativeAdListener mNativeAdListener = new NativeAd.NativeAdListener() {
        @Override
        public void onNativeAd(List<NativeAdInfo> adList) {
            // NativeAd calls onNativeAd only after checking the list is not empty, so index 0
            // exists.
            mAdInfo = adList.get(0);
            if (mAdListener != null) {
                mAdListener.onAdLoaded();
            }
        }

        @Override
        public void onAdError(AdError error) {
            if (mAdListener != null) {
                mAdListener.onAdError(error);
            }
        }
    };

    private AdListener mAdViewListener = new AdListener() {
        @Override
        public void onAdError(AdError error) {
            // An error closes any open popup before the app listener is told.
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.cancel();
            }

            if (mAdListener != null) {
                mAdListener.onAdError(error);
            }
        }

        @Override
        public void onAdEvent(AdEvent event) {
            mClicked = event.mType == AdEvent.TYPE_CLICK;
            mSkipped = event.mType == AdEvent.TYPE_SKIP;
            if (mPopupWindow != null && mPopupWindow.isShowing() &&
                    (event.mType == AdEvent.TYPE_SKIP
                            || event.mType == AdEvent.TYPE_CLICK)) {
                mPopupWindow.cancel();
            }
            // A finish event only makes the popup dismissable by an outside touch. It is never
            // passed on to the app listener.
            if (event.mType == AdEvent.TYPE_FINISH) {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.setDismissOnTouchOutside(true);
                    mPopupWindow.update();
                }
                return;
            }
            if (mAdListener != null) {
                mAdListener.onAdEvent(event);
            }
        }

        @Override
        public void onAdLoaded() {
        }
    };

    /**
     * The view group is only the anchor the popup is shown over; the ad view is not added to it.
     */
    public void show(ViewGroup viewGroup) {
        showAsPopup(viewGroup);
    }

    private void showAsPopup(View view) {
        // This only logs; the try block below also tests mAdInfo, so calling show before a load
        // has finished does nothing else.
        if (mAdInfo == null) {
            Logger.warn(TAG, "interstitial ad is not ready");
        }

        try {
            if (mAdInfo != null && mPopupWindow == null) {
                mAdView.render(mAdInfo);
                mPopupWindow = new PopupLayout(mContext);
                mPopupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                // Stays false until a finish event arrives, so the ad cannot be tapped away at
                // first.
                mPopupWindow.setDismissOnTouchOutside(false);
                mPopupWindow.setContentView(mAdView)
                        .showAtLocation(view, Gravity.CENTER, 0, 0);
                mPopupWindow.setPopupListener(new PopupLayout.OnPopupListener() {
                    @Override
                    public void onShow(PopupLayout layout) {

                    }

                    // The same listener object reads the flags at dismiss time, so the values from
                    // the last event before closing decide the outcome.
                    @Override
                    public void onDismiss(PopupLayout layout) {
                        // A dismiss not preceded by a click or skip event is reported as a skip
                        // event, so the app sees one closing event either way.
                        if (mAdListener != null && !mSkipped && !mClicked) {
                            mAdListener.onAdEvent(
                                    new AdEvent(AdEvent.TYPE_SKIP, mAdInfo));
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A popup that failed to show is dropped, so a later show can try again.
            mPopupWindow = null;
            if (mAdListener != null) {
                mAdListener.onAdError(AdError.ERROR_UNKNOWN);
            }
        }
    }
}
