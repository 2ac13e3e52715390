/*
 * Error kinds for ad loading, each with a fixed integer code that valueOf maps back to its
 * constant.
 */
package com.xiaomi.ad.common.pojo;

public enum AdError {
    ERROR_NO_AD(1),              //广告加载完成，但是没有广告内容
    ERROR_NETWORK(2),               //网络连接异常
    ERROR_TIMEOUT(3),              //请求超时
    ERROR_INVALID_RESPONSE(4),     //获取广告数据失败，服务器异常返回错误
    ERROR_SERVER(5),               //服务异常
    ERROR_SDK_NOT_READY(6),
    ERROR_SPLASH_CONFIG_NOT_READY(7),
    ERROR_UNKNOWN(1000);
    /**
     * Numeric code returned by value().
     */
    private int mValue;

    AdError(int value) {
        mValue = value;
    }

    /**
     * Codes 1 to 7 map one to one; any other code, including ERROR_UNKNOWN's own 1000, falls to
     * the default branch and still yields ERROR_UNKNOWN, so this method never throws.
     */
    public static AdError valueOf(int errorType) {
        switch (errorType) {
            case 1: {
                return ERROR_NO_AD;
            }
            case 2: {
                return ERROR_NETWORK;
            }
            case 3: {
                return ERROR_TIMEOUT;
            }
            case 4: {
                return ERROR_INVALID_RESPONSE;
            }
            case 5: {
                return ERROR_SERVER;
            }
            case 6: {
                return ERROR_SDK_NOT_READY;
            }
            case 7: {
                return ERROR_SPLASH_CONFIG_NOT_READY;
            }
            default:
                return ERROR_UNKNOWN;
        }
    }

    public int value() {
        return mValue;
    }
}
