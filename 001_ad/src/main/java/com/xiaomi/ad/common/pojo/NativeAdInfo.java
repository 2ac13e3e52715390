/*
 * Models a general-format ad, such as a link, app download or video ad, parsed from ad JSON.
 * valueOf passes that JSON to Ad, which keeps its text, and parseAd then copies its fields,
 * cutting URL lists down to entries that begin with http. Local file paths and the style are not
 * read from that JSON. They are set through setters, written by toJson into the wrapper beside the
 * ad JSON, and restored by deserialize when Ad.parseJson rebuilds the ad. The getters return the
 * stored lists themselves, so a caller's changes show up in this object.
 */
package com.xiaomi.ad.common.pojo;

import android.text.TextUtils;

import com.xiaomi.ad.internal.common.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用格式的广告信息
 */
public class NativeAdInfo extends Ad {

    public static final int TARGET_TYPE_LINK = 0;           //点击跳转目标为一个连接
    public static final int TARGET_TYPE_APP = 1;            //点击跳转目标为应用
    public static final int TARGET_TYPE_VIDEO = 2;          //视频广告
    public static final int TARGET_TYPE_GAME = 3;           //游戏视频广告

    public static final int STYLE_BANNER = 0;           //banner
    public static final int STYLE_POPUP = 1;            //弹窗
    public static final int STYLE_POPUP_HALF = 2;       //半弹窗
    public static final int STYLE_SPLASH = 3;           //开屏
    public static final int STYLE_NATIVE = 4;           //原生
    public static final int STYLE_NATIVE_LARGE = 4;     //原生大图
    public static final int STYLE_POPUP_HALF_VIDEO = 5; //半弹窗视频
    public static final int STYLE_NATIVE_SMALL = 6;     //原生
    public static final int STYLE_NATIVE_GROUP = 7;     //原生组图
    public static final int STYLE_GAME_VIDEO = 10;      //激励视频广告
    public static final int STYLE_GAME_POPUP = 20;      //调用激励视频后的插屏广告
    public static final int STYLE_PUSH = 64;            //通知栏广告
    public static final int STYLE_UNKNOWN = -1;

    /**
     * These four lists are never reassigned; parseAd clears and refills them.
     */
    private List<String> mImgUrls = new ArrayList<>(); // 广告图片链接
    private String mLandingPageUrl;                     // 落地页链接
    private String mLocalLandingPageUrl;                     // 落地页本地路径
    private List<String> mViewMonitorUrls = new ArrayList<>();    // 曝光监测链接
    private List<String> mClickMonitorUrls = new ArrayList<>();   // 点击监测链接
    private List<String> mDownloadMonitorUrls = new ArrayList<>();// 下载类广告监测链接
    private String mTitle;
    private String mSummary;
    private String mPassback;

    private String mDownloadUrl;  //下载链接
    private String mSource;
    private String mEx;
    private String mVideoUrl;
    private String mVideoLocalPath;  //视频本地路径
    private String mImageLocalPath;  //图片本地路径
    private String mDeeplinkLandpageUrl;
    private String mDeeplinkActionUrl;
    private String mDeeplinkPackageName;
    private String mPackageName;
    private long mApkSize;
    private long mAllDownloadNumber;
    private int mWidth;
    private int mHeight;
    private int mSequence;
    /**
     * Stored as read, with no check against the TARGET_TYPE_ codes.
     */
    private int mTargetType;              //Link/Apk/Video
    private int mDuration;              //持续时长
    /**
     * Not taken from the ad JSON: parseAd sets STYLE_UNKNOWN, and only setStyle or deserialize
     * changes it.
     */
    private int mStyle;              //广告样式,Banner/Popup

    /**
     * @param jo 广告Json
     */
    public static NativeAdInfo valueOf(JSONObject jo) {
        return new NativeAdInfo(jo);
    }

    private static final String KEY_TARGET_TYPE = "targetType";
    private static final String KEY_IMG_URLS = "imgUrls";
    private static final String KEY_IMG_LOCAL_PATH = "imgLocalPath";
    private static final String KEY_LANDINGPAGE = "landingPageUrl";
    private static final String KEY_LOCAL_LANDINGPAGE = "localLandingPagePath";
    private static final String KEY_TITLE = "title";
    private static final String KEY_SUMMARY = "summary";
    private static final String KEY_VIEW_MONITOR_URLS = "viewMonitorUrls";
    private static final String KEY_CLICK_MONITOR_URLS = "clickMonitorUrls";
    private static final String KEY_DOWNLOAD_MONITOR_URLS = "downloadMonitorUrls";
    private static final String KEY_VIDEO_URL = "videoUrl";
    private static final String KEY_VIDEO_LOCAL_PATH = "videoLocalPath";
    private static final String KEY_DOWNLOAD_URL = "actionUrl";
    private static final String KEY_PACKAGE_NAME = "packageName";
    private static final String KEY_SOURCE = "source";
    private static final String KEY_EX = "ex";
    private static final String KEY_PARAMETERS = "parameters";
    private static final String KEY_PASSBACK = "adInfoPassback";
    private static final String KEY_APK_SIZE = "apkSize";
    private static final String KEY_ALL_DOWNLOAD_NUMBER = "allDownloadNum";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_SEQUENCE = "sequence";
    private static final String KEY_DURATION = "duration";
    //deeplink schema
    private static final String KEY_DEEPLINK_LANDINGPAGE = "ldl";
    private static final String KEY_DEEPLINK_ACTION_URL = "adl";
    private static final String KEY_DEEPLINK_PACKAGE_NAME = "pn";

    private static final String KEY_STYLE = "style";
    private static final String KEY_VERSION = "version";

    private static final String KEY_TRIGGER_ID = "triggerId";

    /**
     * Ad's constructor stores the raw JSON text and, from the runtime class, the AD_NATIVE type;
     * parseAd then fills the fields below.
     */
    private NativeAdInfo(JSONObject jo) {
        super(jo);
        parseAd(jo);
    }

    private void parseAd(JSONObject jo) {
        try {
            //广告信息
            mTitle = jo.optString(KEY_TITLE);
            // Absent string keys read as an empty string and absent numbers as 0.
            mVideoUrl = jo.optString(KEY_VIDEO_URL);
            mPassback = jo.optString(KEY_PASSBACK);
            // The id comes from the inner ad JSON, not from the wrapper id that Ad.toJson writes.
            mId = jo.optLong(Ad.KEY_ID);
            mDownloadUrl = jo.optString(KEY_DOWNLOAD_URL);
            mSource = jo.optString(KEY_SOURCE);
            mSummary = jo.optString(KEY_SUMMARY);
            mLandingPageUrl = jo.optString(KEY_LANDINGPAGE);
            mEx = jo.optString(KEY_EX);
            mTargetType = jo.optInt(KEY_TARGET_TYPE);
            mDuration = jo.optInt(KEY_DURATION);
            mViewMonitorUrls.clear();
            // Each list is filtered by parseMonitors; a missing array gives an empty list, not
            // null.
            mViewMonitorUrls.addAll(parseMonitors(jo.optJSONArray(KEY_VIEW_MONITOR_URLS)));
            mClickMonitorUrls.clear();
            mClickMonitorUrls.addAll(parseMonitors(jo.optJSONArray(KEY_CLICK_MONITOR_URLS)));
            mDownloadMonitorUrls.clear();
            mDownloadMonitorUrls.addAll(parseMonitors(jo.optJSONArray(KEY_DOWNLOAD_MONITOR_URLS)));
            mImgUrls.clear();
            // Image URLs go through the same filter, so an image entry must also begin with http.
            mImgUrls.addAll(parseMonitors(jo.optJSONArray(KEY_IMG_URLS)));
            mPackageName = jo.optString(KEY_PACKAGE_NAME);
            mApkSize = jo.optLong(KEY_APK_SIZE);
            mAllDownloadNumber = jo.optLong(KEY_ALL_DOWNLOAD_NUMBER);
            mWidth = jo.optInt(KEY_WIDTH);
            mHeight = jo.optInt(KEY_HEIGHT);
            mSequence = jo.optInt(KEY_SEQUENCE);
            mStyle = STYLE_UNKNOWN;

            //Deep link schema获取
            JSONObject parameters = jo.optJSONObject(KEY_PARAMETERS);
            // Without a parameters object the three deeplink fields stay null; with one but a
            // missing key they become empty strings, so a missing adl gives an empty action URL.
            if (parameters != null) {
                mDeeplinkLandpageUrl = parameters.optString(KEY_DEEPLINK_LANDINGPAGE);
                mDeeplinkActionUrl = parameters.optString(KEY_DEEPLINK_ACTION_URL);
                mDeeplinkPackageName = parameters.optString(KEY_DEEPLINK_PACKAGE_NAME);
            }
        } catch (Exception e) {
            Logger.error(TAG, "parseAd", e);
        }
    }

    /**
     * Keeps, in array order and with duplicates, the entries that are non-empty and start with the
     * exact lowercase prefix http; from "", "ftp:x", "https:y" and "HTTP:z" only "https:y"
     * survives.
     */
    private List<String> parseMonitors(JSONArray monitors) {
        List<String> res = new ArrayList<>();
        if (monitors != null) {
            int length = monitors.length();
            for (int i = 0; i < length; i++) {
                String vm = monitors.optString(i);
                if (!TextUtils.isEmpty(vm) && vm.startsWith("http")) {
                    res.add(vm);
                }
            }
        }
        return res;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public long getApkSize() {
        return mApkSize;
    }

    public long getAllDownloadNumber() {
        return mAllDownloadNumber;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getSequence() {
        return mSequence;
    }

    /**
     * 如果有多张图片，则可以通过此获取全部图片
     *
     * @return 广告图片URL地址
     */
    public List<String> getImgUrls() {
        return mImgUrls;
    }

    /**
     * 获取图片本地文件
     */
    public String getImageLocalPath() {
        // Null until setImageLocalPath or deserialize sets it; deserialize gives an empty string
        // when the wrapper lacks the key.
        return mImageLocalPath;
    }

    public void setImageLocalPath(String imageLocalPath) {
        mImageLocalPath = imageLocalPath;
    }


    /**
     * 获取广告落地页
     */
    public String getLandingPageUrl() {
        return mLandingPageUrl;
    }

    /**
     * 获取广告曝光检测链接
     */
    public List<String> getViewMonitorUrls() {
        return mViewMonitorUrls;
    }

    /**
     * 获取广告落地页本地地址
     */
    public String getLocalLandingPageUrl() {
        return mLocalLandingPageUrl;
    }

    public void setLocalLandingPageUrl(String localLandingPageUrl) {
        mLocalLandingPageUrl = localLandingPageUrl;
    }

    /**
     * 获取广告点击检测链接
     */
    public List<String> getClickMonitorUrls() {
        return mClickMonitorUrls;
    }

    /**
     * 获取广告下载检测链接
     */
    public List<String> getDownloadMonitorUrls() {
        return mDownloadMonitorUrls;
    }

    /**
     * @return 广告标题, 比如此广告告诉用户是做什么的
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * @return 广告简介
     */
    public String getSummary() {
        return mSummary;
    }

    /**
     * 获取广告跳转目标类型
     *
     * @return Link/Apk/Video
     */
    public int getTargetType() {
        return mTargetType;
    }

    public String getEx() {
        return mEx;
    }

    public String getPassback() {
        return mPassback;
    }

    public String getDeeplinkLandpageUrl() {
        return mDeeplinkLandpageUrl;
    }

    public String getDeeplinkActionUrl() {
        return mDeeplinkActionUrl;
    }

    public String getDeeplinkPackageName() {
        return mDeeplinkPackageName;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public String getSource() {
        return mSource;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    /**
     * 获取视频本地文件
     */
    public String getVideoLocalPath() {
        // Null until setVideoLocalPath or deserialize sets it; toJson writes it only while the
        // file exists.
        return mVideoLocalPath;
    }

    public void setVideoLocalPath(String videoLocalPath) {
        mVideoLocalPath = videoLocalPath;
    }

    public int getStyle() {
        return mStyle;
    }

    public void setStyle(int style) {
        mStyle = style;
    }

    public int getDuration() {
        return mDuration;
    }

    @Override
    public JSONObject toJson() {
        // Starts from Ad's wrapper, which holds the id, the original ad JSON as text and adType,
        // and then adds the fields the ad JSON lacks.
        JSONObject jo = super.toJson();
        //加入自定义内容
        try {
            // A path is written only if it is non-empty and the file exists at this moment, so a
            // deleted cached file drops out of the saved form and reads back as an empty string.
            if (!TextUtils.isEmpty(mVideoLocalPath) && new File(mVideoLocalPath).exists()) {
                jo.put(KEY_VIDEO_LOCAL_PATH, mVideoLocalPath);
            }
            if (!TextUtils.isEmpty(mImageLocalPath) && new File(mImageLocalPath).exists()) {
                jo.put(KEY_IMG_LOCAL_PATH, mImageLocalPath);
            }
            // The landing page path has no file check and is written whenever it is non-empty.
            if (!TextUtils.isEmpty(mLocalLandingPageUrl)) {
                jo.put(KEY_LOCAL_LANDINGPAGE, mLocalLandingPageUrl);
            }
            jo.put(KEY_STYLE, mStyle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jo;
    }

    @Override
    public NativeAdInfo deserialize(JSONObject json) {
        try {
            mVideoLocalPath = json.optString(KEY_VIDEO_LOCAL_PATH);
            mImageLocalPath = json.optString(KEY_IMG_LOCAL_PATH);
            mLocalLandingPageUrl = json.optString(KEY_LOCAL_LANDINGPAGE);
            // getInt throws when style is absent; the catch leaves mStyle at STYLE_UNKNOWN, while
            // the three paths above are already set.
            mStyle = json.getInt(KEY_STYLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public String serialize() {
        // Produces the wrapper form as text, the shape Ad.parseJson reads.
        return toJson().toString();
    }

    /**
     * 判断广告是否是视频类型
     */
    public boolean isVideoType() {
        // Decided by a non-empty video URL alone; mTargetType and mStyle are not consulted.
        return !TextUtils.isEmpty(mVideoUrl);
    }

    /**
     * 判断广告是否是游戏视频类型
     */
    public boolean isGameVideoType() {
        // True only for style 10; a freshly parsed ad has STYLE_UNKNOWN, so this needs setStyle or
        // deserialize first.
        return mStyle == STYLE_GAME_VIDEO;
    }

    /**
     * 判断广告是否是插屏类型
     */
    public boolean isInterstitialType() {
        // True for style 20 only; like isGameVideoType it stays false until the style is set.
        return mStyle == STYLE_GAME_POPUP;
    }
}
