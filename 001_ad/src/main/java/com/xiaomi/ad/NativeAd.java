/*
 * Requests native ads through an AdConnection and hands the parsed results to one listener on the
 * main thread. Each requestAd builds a NativeAdRequest from the app's package name, the slot id
 * and the count, then connects with the shared mAdListener callback. That callback parses the JSON
 * reply into an AdIntent and keeps each entry that parses to a NativeAdInfo. It then posts either
 * the list or an error to the main looper. The listener field is read only when the posted task
 * runs.
 */
package com.xiaomi.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ad.common.api.NativeAdRequest;
import com.xiaomi.ad.common.pojo.Ad;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdIntent;
import com.xiaomi.ad.common.pojo.NativeAdInfo;
import com.xiaomi.ad.internal.common.util.Logger;
import com.xiaomi.ad.internal.connection.AdCallback;
import com.xiaomi.ad.internal.connection.AdConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NativeAd {
    public static final String TAG = "NativeAd";
    private Context mContext;
    private NativeAdRequest mAdRequest;
    /**
     * Bound to the main looper, so listener calls run on the UI thread whichever thread the
     * connection calls back on.
     */
    private Handler mUIHandler;
    private NativeAdListener mNativeAdListener;

    public NativeAd(Context context) {
        mUIHandler = new Handler(Looper.getMainLooper());
        mContext = context;
    }

    public void requestAd(String adSlotId, int count) {
        String packageName = mContext.getPackageName();
        NativeAdRequest request = new NativeAdRequest(packageName, adSlotId)
                .setAdCount(count);
        requestAd(request);
    }

    public void requestAd(String adSlotId, int count, boolean prepareAsset) {
        String packageName = mContext.getPackageName();
        NativeAdRequest request = new NativeAdRequest(packageName, adSlotId)
                .setAdCount(count).setPrepareAssets(prepareAsset);
        requestAd(request);
    }

    private void requestAd(NativeAdRequest request) {
        // Each call opens its own connection; the field only keeps the latest request.
        mAdRequest = request;
        AdConnection connection = new AdConnection(mContext, mAdRequest, mAdListener);
        connection.connect();
    }

    public void setNativeAdListener(NativeAdListener listener) {
        mNativeAdListener = listener;
    }

    private AdCallback mAdListener = new AdCallback() {
        @Override
        public void onAdInfo(String adInfo) {
            Logger.debug(TAG, "onAdInfo " + adInfo);
            List<NativeAdInfo> adList = new ArrayList<>();
            try {
                // A parse failure ends the loop but keeps entries already added; for example, if
                // the second of three entries is malformed, only the first survives.
                JSONObject object = new JSONObject(adInfo);
                AdIntent intent = AdIntent.deserialize(object);
                if (intent.mAdList != null && intent.mAdList.size() > 0) {
                    for (String ad : intent.mAdList) {
                        object = new JSONObject(ad);
                        Ad base = Ad.parseJson(object);
                        // Entries that parse to another Ad type are dropped without an error.
                        if (base instanceof NativeAdInfo) {
                            Logger.debug(TAG, "add native ad.");
                            adList.add((NativeAdInfo) base);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty result, whether from a missing list, only non-native entries or a failure
            // before the first add, becomes ERROR_NO_AD, so onNativeAd never receives an empty
            // list.
            if (adList.isEmpty()) {
                Logger.debug(TAG, "no native ad.");
                onAdErrorOnUI(AdError.ERROR_NO_AD);
                return;
            }
            onAdListLoaded(adList);
        }

        @Override
        public void onAdError(AdError error) {
            onAdErrorOnUI(error);
        }
    };

    private void onAdErrorOnUI(final AdError error) {
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null error is dropped rather than forwarded.
                if (mNativeAdListener != null && error != null) {
                    mNativeAdListener.onAdError(error);
                }
            }
        });
    }

    private void onAdListLoaded(final List<NativeAdInfo> nativeAdInfo) {
        Logger.debug(TAG, "onAdListLoaded");
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.debug(TAG, "onNativeAd " + mNativeAdListener);
                if (mNativeAdListener != null) {
                    mNativeAdListener.onNativeAd(nativeAdInfo);
                }
            }
        });
    }

    public interface NativeAdListener {
        void onNativeAd(List<NativeAdInfo> adList);

        void onAdError(AdError error);
    }
}
