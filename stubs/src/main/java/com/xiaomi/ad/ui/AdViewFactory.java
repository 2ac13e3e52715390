// Stand-in for the ad-server module's view factory, which the SDK reaches by reflection: plain
// views that show the ad's title and post the module's AdEvent JSON.
package com.xiaomi.ad.ui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.xiaomi.ad.ui.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class AdViewFactory {
    private static final int TYPE_CLICK = 1;
    private static final int TYPE_SKIP = 2;
    private static final int TYPE_FINISH = 3;

    /**
     * A view for the first ad of an AdIntent JSON; null when it lists none.
     */
    public static View createAdView(Context context, String adIntent) throws JSONException {
        String ad = new JSONObject(adIntent).getJSONArray("adInfoList").optString(0, null);
        return ad == null ? null : new AdTextView(context, ad);
    }

    public static View createNativeAdView(Context context, String ad) throws JSONException {
        return new AdTextView(context, ad);
    }

    public static View createNativeAdViewForGame(Context context, String ad) throws JSONException {
        return new AdTextView(context, ad);
    }

    public static View createDefaultSplashView(Context context, String config, String packageName) {
        TextView view = new TextView(context);
        view.setText(packageName);
        return view;
    }

    /**
     * Shows the ad's title. A click, finish() and skip() post the matching event for the ad.
     */
    public static class AdTextView extends TextView {
        private final JSONObject mAd;

        AdTextView(Context context, String ad) throws JSONException {
            super(context);
            mAd = new JSONObject(ad);
            setText(new JSONObject(mAd.getString("value")).optString("title"));
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    postEvent(TYPE_CLICK);
                }
            });
        }

        public void finish() {
            postEvent(TYPE_FINISH);
        }

        public void skip() {
            postEvent(TYPE_SKIP);
        }

        private void postEvent(int type) {
            try {
                EventBus.getDefault().post(new JSONObject().put("type", type).put("adInfo", mAd).toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
