// Stand-in for the InMobi SDK (com.inmobi), which can't be had here.
package com.inmobi.ads;

public class InMobiAdRequestStatus {

    public enum StatusCode {
        NO_ERROR, NETWORK_UNREACHABLE, NO_FILL, REQUEST_INVALID, REQUEST_PENDING, REQUEST_TIMED_OUT,
        INTERNAL_ERROR, SERVER_ERROR, AD_ACTIVE, EARLY_REFRESH_REQUEST
    }

    private final StatusCode mStatusCode;

    public InMobiAdRequestStatus(StatusCode statusCode) {
        mStatusCode = statusCode;
    }

    public StatusCode getStatusCode() {
        return mStatusCode;
    }

    /**
     * Gives the code's name, unlike InMobi's, whose message is a text of its own.
     */
    public String getMessage() {
        return mStatusCode.name();
    }
}
