/*
 * Shows a preloaded ad full-screen inside a transparent container activity. onCreate reads the
 * position ID and ad type from the launching intent and finishes at once if either is unusable.
 * Otherwise it installs the container and, once it has been laid out, asks
 * AdPuppetManager.showFullScreenAd to render the ad there, finishing if that returns false.
 * dispatchKeyEvent swallows the back key for splash ads only.
 */
package com.xiaomi.ad.puppet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.xiaomi.ad.common.pojo.AdType;
import com.xiaomi.ad.internal.common.util.Logger;

public class AdPuppetActivity extends Activity {
    /**
     * Constant logging tag.
     */
    public static final String TAG = "AdPuppetActivity";

    /**
     * Key into AdPuppetManager's registry; the same string the manager put in the intent extra.
     */
    private String mAdPositionID;
    private AdType mAdType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (null != intent) {
            mAdPositionID = intent.getStringExtra(AdPuppetManager.KEY_INTENT_POSITION_ID);
            // A missing extra falls back to AD_UNKNOWN, which the check below rejects.
            int adTypeInt = intent.getIntExtra(AdPuppetManager.KEY_AD_TYPE, AdType.AD_UNKNOWN.value());
            mAdType = AdType.valueOf(adTypeInt);
        }
        if (TextUtils.isEmpty(mAdPositionID) || mAdType == AdType.AD_UNKNOWN) {
            Logger.warn(TAG, "mAdPositionID : " + mAdPositionID + ", mAdType : " + mAdType.name() + " illegal, finish ad !");
            finish();
            return;
        }

        // Puppet ad container.
        final FrameLayout frameLayout = new FrameLayout(this);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        frameLayout.setLayoutParams(lp);
        frameLayout.setBackgroundColor(Color.TRANSPARENT);

        setContentView(frameLayout);

        // Posted so that showFullScreenAd runs after setContentView has attached the container.
        // That call records this activity as the ad's container, which lets AdPuppetManager close
        // it later when the ad ends.
        frameLayout.post(new Runnable() {
            @Override
            public void run() {
                boolean showAdRet = AdPuppetManager.showFullScreenAd(mAdPositionID, frameLayout);
                Logger.error(TAG, "show showFullScreenAd :" + mAdPositionID + ",showAdRet:" + showAdRet);
                if (!showAdRet) {
                    finish();
                }
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only the back key is consumed, and only for splash ads. Every other key, and back for
        // any other type, goes to the normal dispatch.
        if (keyCode == KeyEvent.KEYCODE_BACK && mAdType == AdType.AD_SPLASH) {
            // 开屏广告时屏蔽返回键
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

}
