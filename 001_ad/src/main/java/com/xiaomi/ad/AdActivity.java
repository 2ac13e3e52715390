package com.xiaomi.ad;

import android.app.Activity;
import android.os.Bundle;

/**
 * Reads the ad type from the int extra named {@link #KEY_AD_TYPE}.
 */
public class AdActivity extends Activity{

    /**
     * Missing extras fall back to -1, which onCreate treats as "no ad type".
     */
    private static final String KEY_AD_TYPE = "adType";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final int type = getIntent().getIntExtra(KEY_AD_TYPE,-1);
        // Returns right after super.onCreate, so nothing else in this activity runs.
        if(type == -1)return;
    }
}
