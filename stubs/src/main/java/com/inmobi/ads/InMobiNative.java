// Stand-in for the InMobi SDK (com.inmobi), which can't be had here. It answers from the ad
// content that the host (a run or the example) hands it for a placement.
package com.inmobi.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A native ad of one placement. load answers on the main looper after a short delay, as the
 * network would: the placement's content (JSON text), its error, or NO_FILL.
 */
public class InMobiNative {
    static final String TAG = "InMobi";
    private static final long ANSWER_DELAY_MS = 100;

    private static final Map<Long, String> sContents = new ConcurrentHashMap<>();
    private static final Map<Long, InMobiAdRequestStatus.StatusCode> sErrors = new ConcurrentHashMap<>();

    private final long mPlacementId;
    private final NativeAdListener mListener;
    private String mContent;

    public interface NativeAdListener {
        void onAdLoadSucceeded(InMobiNative ad);

        void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus status);

        void onAdDismissed(InMobiNative ad);

        void onAdDisplayed(InMobiNative ad);

        void onUserLeftApplication(InMobiNative ad);
    }

    public static void setAdContent(long placementId, String content) {
        sErrors.remove(placementId);
        sContents.put(placementId, content);
    }

    public static void setError(long placementId, InMobiAdRequestStatus.StatusCode statusCode) {
        sContents.remove(placementId);
        sErrors.put(placementId, statusCode);
    }

    public InMobiNative(long placementId, NativeAdListener listener) {
        mPlacementId = placementId;
        mListener = listener;
    }

    /**
     * Reads only what setAdContent or setError left for the placement after ANSWER_DELAY_MS,
     * whereas InMobi's load requests the ad from its servers.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                InMobiAdRequestStatus.StatusCode error = sErrors.get(mPlacementId);
                mContent = sContents.get(mPlacementId);
                if (error == null && mContent != null) {
                    mListener.onAdLoadSucceeded(InMobiNative.this);
                } else {
                    mListener.onAdLoadFailed(InMobiNative.this, new InMobiAdRequestStatus(
                            error != null ? error : InMobiAdRequestStatus.StatusCode.NO_FILL));
                }
            }
        }, ANSWER_DELAY_MS);
    }

    public Object getAdContent() {
        return mContent;
    }

    /**
     * Ignores params and only logs, whereas InMobi reports the click.
     */
    public void reportAdClick(Map<String, String> params) {
        Log.i(TAG, "reportAdClick " + mPlacementId);
    }

    public void pause() {
        Log.i(TAG, "pause " + mPlacementId);
    }

    public void resume() {
        Log.i(TAG, "resume " + mPlacementId);
    }

    public void destroy() {
        Log.i(TAG, "destroy " + mPlacementId);
    }

    /**
     * Only logs, whereas InMobi binds the view to track the ad's impression.
     */
    public static void bind(View view, InMobiNative ad) {
        Log.i(TAG, "bind " + ad.mPlacementId);
    }
}
