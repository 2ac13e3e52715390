package com.xiaomi.ad;

import android.view.View;

import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;

/**
 * AdView delivers these on the main thread, and only while it is attached.
 */
public interface AdListener {

    /** Ad has loaded the content. */
    void onAdLoaded();

    /** An ad event occurred. */
    void onAdEvent(AdEvent event);
    
    /** An error occurred. */
    void onAdError(AdError error);

    /** The ad's view has been created; listeners that don't take the view leave this out. */
    default void onViewCreated(View view) {
    }

}
