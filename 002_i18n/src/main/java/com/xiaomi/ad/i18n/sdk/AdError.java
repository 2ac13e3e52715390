/*
 * Pairs each kind of ad failure with a fixed numeric code and an English message, and wraps one
 * such kind in an AdError object that callers read through two getters. AdErrorCode holds the
 * data, and AdError only delegates to the constant it was built with.
 */
package com.xiaomi.ad.i18n.sdk;

public class AdError {
    /**
     * Every getter reads this constant; the constructor does not check it, so it must be non-null
     * for either getter to work.
     */
    private AdErrorCode mErrorCode;
    private static final String INTERNAL_ERROR_MSG = "Internal Error";
    private static final String UNKNOWN_ERROR_MSG = "Unknown Error";
    private static final String SERVER_ERROR_MSG = "Server Error";
    private static final String NETWORK_ERROR_MSG = "The Internet is unreachable. Please check your Internet connection.";
    private static final String NO_FILL_ERROR_MSG = "No Fill. Ad request successful but no ad served.";
    private static final String LOAD_TOO_FREQUENTLY_ERROR_MSG = "The Ad Request cannot be done so frequently. Please wait for some time before loading another ad.";
    private static final String REQUEST_INVALID_MESSAGE_ERROR_MSG = "An invalid ad request was sent and was rejected by the Ad Network. Please validate the ad request and try again";
    private static final String REQUEST_TIMED_OUT_ERROR_MSG = "The Ad Request timed out waiting for a response from the network. This can be caused due to a bad network connection. Please try again after a few minutes.";
    private static final String REQUEST_PENDING_ERROR_MSG = "The SDK is pending response to a previous ad request. Please wait for the previous ad request to complete before requesting for another ad.";
    private static final String AD_ACTIVE_ERROR_MSG = "The Ad Request could not be submitted as the user is viewing another Ad.";
    private static final String AD_BLOCKED_ERROR_MSG = "Ad retrieved successfully but blocked by us!";

    public AdError(AdErrorCode errorCode) {
        mErrorCode = errorCode;
    }

    /**
     * Delegates to the wrapped constant, so new AdError(AdErrorCode.NO_FILL_ERROR) reports 1003.
     */
    public int getErrorCode() {
        return mErrorCode.getErrorCode();
    }

    public String getErrorMessage() {
        return mErrorCode.getErrorMessage();
    }

    /**
     * Codes run from 1001 to 1011 in declaration order, each one unique. The messages are the
     * outer class's string constants, which are compile-time constants and are therefore usable
     * here without any class-initialization ordering concern.
     */
    public enum AdErrorCode {
        UNKNOWN_ERROR(1001, UNKNOWN_ERROR_MSG),
        NETWORK_ERROR(1002, NETWORK_ERROR_MSG),
        NO_FILL_ERROR(1003, NO_FILL_ERROR_MSG),
        LOAD_TOO_FREQUENTLY_ERROR(1004, LOAD_TOO_FREQUENTLY_ERROR_MSG),
        SERVER_ERROR(1005, SERVER_ERROR_MSG),
        INTERNAL_ERROR(1006, INTERNAL_ERROR_MSG),
        REQUEST_INVALID_MESSAGE_ERROR(1007, REQUEST_INVALID_MESSAGE_ERROR_MSG),
        REQUEST_TIMED_OUT_ERROR(1008, REQUEST_TIMED_OUT_ERROR_MSG),
        REQUEST_PENDING_ERROR(1009, REQUEST_PENDING_ERROR_MSG),
        AD_ACTIVE_ERROR(1010, AD_ACTIVE_ERROR_MSG),
        AD_BLOCKED_ERROR(1011, AD_BLOCKED_ERROR_MSG);

        /**
         * Only the enum constructor assigns these, once per constant.
         */
        private int mErrorCode;
        private String mMessage;

        AdErrorCode(int errorCode, String message) {
            mErrorCode = errorCode;
            mMessage = message;
        }

        public int getErrorCode() {
            return mErrorCode;
        }

        public String getErrorMessage() {
            return mMessage;
        }
    }
}
