/*
 * Builds an ad View on a background thread and hands the result back on the main thread. run asks
 * LocalAdServer to call the view-factory method named in mMethod with the ad string, then posts
 * either the view or an AdError to the Listener. setListener returns this so it can be chained
 * before load; the listener is read when the posted result runs, and if it is null the result is
 * discarded.
 */
package com.xiaomi.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.internal.common.util.Logger;
import com.xiaomi.ad.internal.connection.LocalAdServer;

public class AdViewCreator implements Runnable {

    public static final String TAG = "AdViewCreator";
    private Context mContext;
    private String mAd;
    private String mMethod;

    private Handler mUIHandler;

    private Listener mListener;

    public interface Listener{
        void onViewCreated(View view);
        void onError(AdError error);
    }

    public AdViewCreator(Context context, String method ,String ad) {
        // Only the application context is kept, because the creator outlives the call and runs on
        // its own thread.
        mContext = context.getApplicationContext();
        mAd = ad;
        mMethod = method;

        mUIHandler = new Handler(Looper.getMainLooper());
    }

    public void load() {
        // Each call starts a new thread, so calling load twice builds and delivers twice.
        new Thread(this).start();
    }

    @Override
    public void run() {
        try {
            LocalAdServer client = LocalAdServer.getInstance(mContext);
            if (client == null) {
                // A missing server is reported as ERROR_SDK_NOT_READY, which keeps it apart from
                // factory failures.
                postError(AdError.ERROR_SDK_NOT_READY);
                return;
            } else {
                Logger.debug(TAG,mMethod + " "+mAd);
                View view = client.invokeViewFactory(mMethod, mAd);
                Logger.debug(TAG,mMethod + " "+view);
                if (view != null) {
                    postView(view);
                    return;
                }
            }
        } catch (Exception e) {

        }
        // This is reached when the factory returns null or anything in the try block throws; both
        // cases become ERROR_UNKNOWN, and the exception itself is not logged.
        postError(AdError.ERROR_UNKNOWN);
    }

    private void postView(final View view){
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mListener != null){
                    mListener.onViewCreated(view);
                }
            }
        });
    }

    private void postError(final AdError error){
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mListener != null){
                    mListener.onError(error);
                }
            }
        });
    }

    public AdViewCreator setListener(Listener listener) {
        mListener = listener;
        return this;
    }
}
