/*
 * Parses one splash ad from a JSON object and exposes its fields through getters. The constructor
 * reads displayType first and picks a parse path. Online ads fill the image, landing, timing,
 * monitor-URL, click-area and template fields. Precache ads fill only the image URL and leave
 * everything else at its default. Helpers handle the nested parts: the image config arrives as a
 * JSON string, click areas arrive as JSON strings turned into Rects, and monitor lists are arrays
 * kept only for their http-prefixed entries. Beyond what the parent type handles, toJson,
 * serialize and deserialize carry only the local image path.
 */
package com.xiaomi.ad.common.pojo;

import android.graphics.Rect;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashAdInfo extends Ad {
    public static final String KEY_TYPE="displayType";
    public static final String RGB_565= "565";
    public static final String RGB_8888="8888";

    private static final String KEY_IMG_RGB = "rgb";
    private static final String KEY_IMG_ANIM = "anim";
    private static final String KEY_IMG_CONFIG="imgConfig";
    private static final String KEY_IMG_URL="imgUrl";
    private static final String KEY_IMG_LOCAL_PATH="imgPath";
    private static final String KEY_LANDINGPAGE="landingpageUrl";
    private static final String KEY_DURATION="duration";
    private static final String KEY_MAX="max";
    private static final String KEY_EX="ex";
    private static final String KEY_ID="id";
    private static final String KEY_VIEW_MONITOR_URLS ="viewMonitorUrls";
    private static final String KEY_CLICK_MONITOR_URLS ="clickMonitorUrls";
    private static final String KEY_CUSTOM_MONITOR_URLS ="cusMoniUrls";
    private static final String KEY_EXPIRED_TIME ="expiredTime";
    private static final String KEY_SLOGAN_ACTION_URL = "sloganacturl";
    private static final String KEY_CUSTOM_ACTION_URL = "cuslandingpageUrl";
    private static final String KEY_SKIP_AREA = "skipcontrl";
    private static final String KEY_CUSTOM_AREA = "cuscontrl";
    private static final String KEY_TEMPLATE_TYPE = "template";

    public static final int AD_TYPE_ONLINE = 1;
    public static final int AD_TYPE_PRECACHE = 2;
    public static final String TEMPLATE_TYPE_PICTURE = "5.1";
    public static final String TEMPLATE_TYPE_GIF = "5.4";
    /**
     * Holds the raw displayType value. Only 1 and 2 survive construction, so isOnlineAd and
     * isPrecache never agree, and exactly one of them is true for any built instance.
     */
    private int mAdType;
    // image info.
    private String mImgPath;
    private String mImgUrl;
    private String mImgRgb;
    /**
     * Starts at 500 and stays there unless an imgConfig supplies anim. Precache ads, and ads whose
     * config is missing or malformed, therefore report 500.
     */
    private int mImgAnimDuration=500;
    // ad link url.
    private String mLandingPageUrl;
    private int mDuration;
    private int mMaxFreq;
    private String mAdEx;
    // ad monitor url.
    private List<String> mViewMonitorUrls=new ArrayList<String>();
    private List<String> mClickMonitorUrls=new ArrayList<String>();
    private List<String> mCustomMonitorUrls=new ArrayList<String>() ;
    private long mExpiredTime;
    // ad action url.
    private String mSloganActionUrl;
    private String mCustomActionUrl;
    // click control rect;
    private Rect mSkipArea;
    private Rect mCustomArea;
    // template type.
    private String mTemplateType;

    /**
     * Builds through the private constructor. A displayType other than 1 or 2 surfaces here as a
     * checked Exception that the signature does not declare, thrown through Lombok's SneakyThrows,
     * so callers that must survive bad input need to catch Exception.
     */
    public static SplashAdInfo valueOf(JSONObject jsonObject) {
        return new SplashAdInfo(jsonObject);
    }

    @SneakyThrows
    private SplashAdInfo(JSONObject obj) {
        super(obj);
        mAdType=obj.optInt(KEY_TYPE);
        if(mAdType==AD_TYPE_ONLINE) {
            parseOnlineAd(obj);
        }else if(mAdType==AD_TYPE_PRECACHE) {
            parsePrecache(obj);
        }
        else{
            throw new Exception("unexpected ad type.");
        }
    }

    private void parseOnlineAd(JSONObject obj){
        mAdEx=obj.optString(KEY_EX);
        mImgUrl=obj.optString(KEY_IMG_URL);
        parseImgConfig(obj.optString(KEY_IMG_CONFIG));
        // The id is assigned only on the online path; precache ads keep whatever the parent
        // constructor left in it.
        mId = obj.optLong(KEY_ID);
        mImgPath=obj.optString(KEY_IMG_LOCAL_PATH);
        mLandingPageUrl = obj.optString(KEY_LANDINGPAGE);
        mCustomActionUrl = obj.optString(KEY_CUSTOM_ACTION_URL);
        mSloganActionUrl = obj.optString(KEY_SLOGAN_ACTION_URL);
        mDuration = obj.optInt(KEY_DURATION);
        mMaxFreq = obj.optInt(KEY_MAX);
        // A missing expiredTime reads as 0.
        mExpiredTime = obj.optLong(KEY_EXPIRED_TIME,0);
        // Each call refills one of the field-initialised lists in place, so the getters always
        // hand out these same list objects, and changes made through them change the ad.
        parseMonitors(mViewMonitorUrls,obj.optJSONArray(KEY_VIEW_MONITOR_URLS));
        parseMonitors(mClickMonitorUrls,obj.optJSONArray(KEY_CLICK_MONITOR_URLS));
        parseMonitors(mCustomMonitorUrls,obj.optJSONArray(KEY_CUSTOM_MONITOR_URLS));
        // An absent or malformed area string leaves the Rect null, so callers must null-check
        // getSkipArea and getCustomArea.
        mSkipArea = parseClickArea(obj.optString(KEY_SKIP_AREA));
        mCustomArea = parseClickArea(obj.optString(KEY_CUSTOM_AREA));
        // Falls back to the picture template when the key is absent, so such online ads answer
        // isPicture true. Precache ads never reach this line: mTemplateType stays null and both
        // isPicture and isGif return false.
        mTemplateType = obj.optString(KEY_TEMPLATE_TYPE, TEMPLATE_TYPE_PICTURE);
    }

    private void parsePrecache(JSONObject jsonObject){
        mImgUrl=jsonObject.optString(KEY_IMG_URL);
    }

    /**
     * Parses a second JSON document stored as a string. An empty string skips parsing, and a parse
     * failure is swallowed, which leaves mImgRgb null and the animation duration at 500.
     */
    private void parseImgConfig(final String imgConfig){
        try{
            if(!TextUtils.isEmpty(imgConfig)){
                JSONObject config = new JSONObject(imgConfig);
                mImgRgb = config.optString(KEY_IMG_RGB);
                mImgAnimDuration = config.optInt(KEY_IMG_ANIM,500) ;
            }
        }catch (Exception e){
        }
    }

    /**
     * Turns x, y, width and height into a Rect whose right and bottom are edges. For example,
     * x=10, y=20, width=100, height=50 gives left 10, top 20, right 110, bottom 70. A missing or
     * non-integer key makes getInt throw; that is caught and returns null rather than a partial
     * Rect.
     */
    private Rect parseClickArea(String jsonStr){
        try {
            if (TextUtils.isEmpty(jsonStr)) {
                return null;
            } else {
                JSONObject jsonObject = new JSONObject(jsonStr);
                if (jsonObject == null) {
                    return null;
                }
                Rect rect = new Rect();
                rect.left = jsonObject.getInt("x");
                rect.top = jsonObject.getInt("y");
                rect.right = rect.left + jsonObject.getInt("width");
                rect.bottom = rect.top + jsonObject.getInt("height");
                return rect;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Clears and refills urlList only when the array is present, so a missing key leaves the list
     * as it was. An entry is kept only if it is non-empty and starts with http, which also admits
     * https URLs. Array order is preserved.
     */
    private void parseMonitors(List<String> urlList, JSONArray jsonArray){
        if (urlList != null && jsonArray != null) {
            urlList.clear();
            int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                String url = jsonArray.optString(i);
                if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                    urlList.add(url);
                }
            }
        }
    }


    public boolean isPrecache(){
        return mAdType==AD_TYPE_PRECACHE;
    }

    public boolean isOnlineAd(){
        return mAdType==AD_TYPE_ONLINE;
    }

    public boolean isPicture() {
        return TEMPLATE_TYPE_PICTURE.equals(mTemplateType);
    }

    public boolean isGif() {
        return TEMPLATE_TYPE_GIF.equals(mTemplateType);
    }

    public String getSplashImageUrl(){
        return mImgUrl;
    }

    public String getSplashImageRgb(){
        return mImgRgb;
    }

    public String getSplashImagePath(){
        return mImgPath;
    }

    public int getSplashAnimationDuration(){
        return mImgAnimDuration;
    }

    /**
     * Replaces the local image path after construction. toJson writes it out only if a file exists
     * at that path when it is called.
     */
    public void setSplashImagePath(final String imgPath){
        mImgPath=imgPath;
    }

    public String getLandingPageUrl() {
        return mLandingPageUrl;
    }

    public int getDuration() {
        return mDuration;
    }

    public int getMaxFreq() {
        return mMaxFreq;
    }

    public String getAdEx() {
        return mAdEx;
    }

    public List<String> getViewMonitorUrls() {
        return mViewMonitorUrls;
    }

    public List<String> getClickMonitorUrls(){
        return mClickMonitorUrls;
    }

    public List<String> getCustomMonitorUrls() {
        return mCustomMonitorUrls;
    }

    public long getExpiredTime() {
        return mExpiredTime;
    }

    public String getSloganActionUrl() { return mSloganActionUrl; }

    public String getCustomActionUrl() { return mCustomActionUrl; }

    public Rect getSkipArea() { return mSkipArea; }

    public Rect getCustomArea() { return mCustomArea; }

    @Override
    public JSONObject toJson() {
        JSONObject json = super.toJson();
        try{
            if(!TextUtils.isEmpty(mImgPath) && new File(mImgPath).exists()) {
                json.put(KEY_IMG_LOCAL_PATH,mImgPath);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public SplashAdInfo deserialize(JSONObject json) {
        try{
            mImgPath = json.optString(KEY_IMG_LOCAL_PATH);
        }catch (Exception e){
            e.printStackTrace();
        }
        return this;
    }

    @Override
    public String serialize() {
        return toJson().toString();
    }
}
