/*
 * Runs one ad request off the calling thread and reports the outcome through an AdCallback.
 * connect submits mAdTask to a thread pool; the task asks AdServerSelector for a provider and
 * calls getAd, and handleResponse turns the response into JSON text or an AdError. Thrown
 * exceptions also end in an error callback, and callbacks are skipped when the callback is null.
 */
package com.xiaomi.ad.internal.connection;

import android.content.Context;

import com.xiaomi.ad.common.api.AdRequest;
import com.xiaomi.ad.common.api.AdResponse;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.internal.common.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdConnection {
    private static final String TAG = "Connection";

    private ExecutorService mExecutor;

    private AdRequest mAdRequest;
    private AdCallback mCallback;
    private Context mContext;

    public AdConnection(Context context, AdRequest request, AdCallback callback) {
        // AdServerSelector may wait for the remote service, so the request runs on a pool thread
        // rather than on the caller's thread.
        mExecutor = Executors.newCachedThreadPool();
        mAdRequest = request;
        mCallback = callback;
        mContext = context;
    }

    public void connect() {
        mExecutor.execute(mAdTask);
    }

    private Runnable mAdTask = new Runnable() {
        public void run() {
            try {
                Logger.error(TAG, "onAdTask");
                AdProvider server = AdServerSelector.getAdServer(mContext);
                if (server != null) {
                    handleResponse(server.getAd(mAdRequest));
                } else {
                    onError(AdError.ERROR_SDK_NOT_READY);
                }
            } catch (Exception e) {
                Logger.error(TAG, "AdTask error", e);
                e.printStackTrace();
                onError(AdError.ERROR_UNKNOWN);
            }
        }
    };

    private void handleResponse(AdResponse response) {
        Logger.error(TAG, "handleAdResponse ");

        // A null response becomes ERROR_UNKNOWN; a response with no data, or one that is not
        // successful, has its mStatus mapped through AdError.valueOf.
        if (response == null || response.mData == null || !response.isSuccessful()) {
            if (response != null) {
                onError(AdError.valueOf(response.mStatus));
            } else {
                onError(AdError.ERROR_UNKNOWN);
            }
        } else {
            onAdInfo(response.mData.toJson().toString());
        }
    }

    private void onError(AdError error) {
        if (mCallback != null) {
            mCallback.onAdError(error);
        }
    }

    private void onAdInfo(String adInfo) {
        if (mCallback != null) {
            mCallback.onAdInfo(adInfo);
        }
    }

}
