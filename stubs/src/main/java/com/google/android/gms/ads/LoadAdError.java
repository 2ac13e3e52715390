// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which can't be had here.
package com.google.android.gms.ads;

public class LoadAdError {
    private final int mCode;

    LoadAdError(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }

    /**
     * Always "error" followed by the code, unlike Google's, which gives a text from the SDK.
     */
    public String getMessage() {
        return "error " + mCode;
    }
}
