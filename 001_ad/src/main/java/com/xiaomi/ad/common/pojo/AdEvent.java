/*
 * Pairs an ad with an event type code, such as a view, a click or a download step, and converts
 * the pair to and from a {type, adInfo} JSON object. The ad part goes through Ad.toJson and
 * Ad.parseJson, so an event built from JSON carries either a rebuilt Ad subclass or null. name()
 * and toString give a readable label for the code.
 */
package com.xiaomi.ad.common.pojo;

import com.xiaomi.ad.internal.common.util.Logger;

import org.json.JSONObject;

public class AdEvent {

    public static final String TAG = "AdEvent";
    public static final int TYPE_VIEW = 0;          //广告曝光统计
    public static final int TYPE_CLICK = 1;         //点击
    public static final int TYPE_SKIP = 2;          //跳过
    public static final int TYPE_FINISH = 3;        //完成展示
    public static final int TYPE_INTERRUPT = 4;     //中断
    public static final int TYPE_CLICK_CUSTOMIZE = 5;  //自定义点击
    public static final int TYPE_APP_START_DOWNLOAD = 6; //App开始下载
    public static final int TYPE_APP_DOWNLOAD_SUCCESS = 7; //App下载成功
    public static final int TYPE_APP_DOWNLOAD_FAIL = 8; //App下载失败
    public static final int TYPE_APP_INSTALL_START = 9; //App开始安装
    public static final int TYPE_APP_INSTALL_SUCCESS = 10; //App安装成功
    public static final int TYPE_REQUEST_FAIL = 11; //无数据返回或请求返回数据异常
    public static final int TYPE_LOAD_FAIL = 12;   //广告请求完成，并且有数据返回，但下载物料失败
    public static final int TYPE_VIDEO_REPLAY = 13;   //视频广告播放重新开始
    public static final int TYPE_VIDEO_PLAY_FINISH = 14;   //视频广告播放结束

    public int mType;

    public Ad mAdInfo;

    public AdEvent(int type, Ad adInfo) {
        mType = type;
        mAdInfo = adInfo;
    }

    /**
     * Never returns null; a malformed object still yields an event, as the private constructor
     * shows.
     */
    public static AdEvent valueOf(JSONObject json) {
        return new AdEvent(json);
    }

    public static final String KEY_TYPE = "type";
    public static final String KEY_AD_INFO = "adInfo";

    /**
     * On failure the fields keep whatever was set before the error: a missing type leaves mType at
     * 0, which reads as TYPE_VIEW, with mAdInfo null, while a bad adInfo keeps the parsed type and
     * leaves mAdInfo null.
     */
    private AdEvent(JSONObject json) {
        try {
            mType = json.getInt(KEY_TYPE);
            mAdInfo = Ad.parseJson(json.getJSONObject(KEY_AD_INFO));
        } catch (Exception e) {
            Logger.error(TAG, TAG, e);
        }
    }

    /**
     * If mAdInfo is null, the exception is caught after type has been written, so the result holds
     * only type.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_TYPE, mType);
            json.put(KEY_AD_INFO, mAdInfo.toJson());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Compact JSON text of toJson, with the same gap when mAdInfo is null.
     */
    public String toJsonString() {
        return toJson().toString();
    }

    @Override
    public String toString() {
        return name();
    }

    /**
     * Maps each TYPE_ code to a label; any code outside 0 to 14 gives UNKNOWN.
     */
    public String name() {
        switch (mType) {
            case TYPE_VIEW:
                return "VIEW";
            case TYPE_CLICK:
                return "CLICK";
            case TYPE_SKIP:
                return "SKIP";
            case TYPE_FINISH:
                return "FINISH";
            case TYPE_INTERRUPT:
                return "INTERRUPT";
            case TYPE_CLICK_CUSTOMIZE:
                return "CLICK_CUSTOMIZE";
            case TYPE_APP_START_DOWNLOAD:
                return "APP_START_DOWNLOAD";
            case TYPE_APP_DOWNLOAD_SUCCESS:
                return "APP_DOWNLOAD_SUCCESS";
            case TYPE_APP_DOWNLOAD_FAIL:
                return "APP_DOWNLOAD_FAIL";
            case TYPE_APP_INSTALL_START:
                return "APP_INSTALL_START";
            case TYPE_APP_INSTALL_SUCCESS:
                return "APP_INSTALL_SUCCESS";
            case TYPE_REQUEST_FAIL:
                return "REQUEST_FAIL";
            case TYPE_LOAD_FAIL:
                return "LOAD_FAIL";
            case TYPE_VIDEO_REPLAY:
                return "VIDEO_RESUME";
            case TYPE_VIDEO_PLAY_FINISH:
                return "VIDEO_PLAY_FINISH";
            default:
                return "UNKNOWN";
        }
    }
}
