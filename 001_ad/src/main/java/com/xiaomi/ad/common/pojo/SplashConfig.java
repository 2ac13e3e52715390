/*
 * Holds the splash configuration: a timeout, three intervals and a per-package list of slogan,
 * default-image and system settings. valueOf builds it from JSON and toJson writes it back.
 * Parsing reads each scalar with a fallback constant and rebuilds the package list from
 * packInfoList, skipping entries that are not objects. Each per-package query walks that list in
 * order and acts on the first entry whose name matches, except setEnabled, which updates every
 * match. The enabled flag lives only in memory: it is neither read from nor written to JSON, so it
 * returns to true whenever a config is rebuilt from its own output.
 */
package com.xiaomi.ad.common.pojo;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashConfig {
    public static final String KEY_TIMEOUT ="timeout";
    public static final String KEY_DEFAULT_IMG_SHOW_DURATION ="defimgDur";
    public static final String KEY_PACKAGE_LIST="packInfoList";
    public static final String KEY_PACKAGE_NAME ="packName";
    public static final String KEY_SLOGAN ="slogan";
    public static final String KEY_DEFAULT_IMG ="defimg";
    public static final String KEY_DEFAULT_IMG_LOCAL="defimgPath";
    public static final String KEY_SLOGAN_PATH = "sloganPath";
    public static final String KEY_IS_SYSTEM ="issystem";
    public static final String KEY_CHECK_CONFIG_INTERVAL ="configinter";
    public static final String KEY_PRECACHE_INTERVAL="precacheinter";
    public static final String KEY_SHOW_INTERVAL = "showinter";
    /**
     * Serves both as the parse fallback for defimgDur and as the answer getDefaultImageDuration
     * gives for packages not in the list.
     */
    public static final int DEFAULT_IMG_SHOW_DURATION = 1000;
    public static final long DEFAULT_CHECK_CONFIG_INTERVAL = 14400000;
    public static final long DEFAULT_PRECACHE_INTERVAL = 43200000;
    public static final long DEFAULT_SHOW_INTERVAL = 600000;

    /**
     * Keeps the order of the packInfoList array. getPackageInfoList returns this list itself, so
     * changes made through it are seen by every lookup.
     */
    private List<PackageInfo> mPackageList=new ArrayList<PackageInfo>();
    private int mAdTimeout;
    private long mCheckConfigInterval;
    private long mPrecacheInterval;
    private long mShowInterval;

    /**
     * Mutable public fields filled by parsePackageList and read by the lookups. mEnabled starts
     * true and changes only through setEnabled; mIsSystem starts false.
     */
    public static class PackageInfo{
        public String mPackageName;
        // url of image.
        public String mSlogan;
        // local path of image
        public String mSloganLocalPath;
        // default image url.
        public String mDefaultSplashImg;
        // default image local path.
        public String mDefaultSplashImgLocalPath;
        // default image duration.
        public int mDefaultImageDuration;
        // is system or not.
        public boolean mIsSystem = false;
        // if feature enabled.
        public boolean mEnabled = true;
    }

    public static SplashConfig valueOf(JSONObject jsonObject){
        return new SplashConfig(jsonObject);
    }

    /**
     * All parsing runs inside one try that swallows any exception. A null argument therefore
     * yields a config whose timeout and intervals are 0 rather than the default constants, and
     * whose package list is empty. The 1500 timeout fallback has no named constant.
     */
    private SplashConfig(JSONObject jsonObject){
        try {
            mAdTimeout = jsonObject.optInt(KEY_TIMEOUT,1500);
            mCheckConfigInterval = jsonObject.optLong(KEY_CHECK_CONFIG_INTERVAL,DEFAULT_CHECK_CONFIG_INTERVAL);
            mPrecacheInterval = jsonObject.optLong(KEY_PRECACHE_INTERVAL, DEFAULT_PRECACHE_INTERVAL);
            mShowInterval = jsonObject.optLong(KEY_SHOW_INTERVAL, DEFAULT_SHOW_INTERVAL);

            parsePackageList(jsonObject);
        }catch (Exception e){

        }
    }

    // serialize config info to json.
    public JSONObject toJson(){
        // Writes the same keys the constructor reads, so valueOf(toJson()) reproduces the timeout,
        // the intervals and the package entries. A JSONException partway through leaves the keys
        // written so far, and the object is still returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_TIMEOUT, mAdTimeout);
            jsonObject.put(KEY_CHECK_CONFIG_INTERVAL, mCheckConfigInterval);
            jsonObject.put(KEY_PRECACHE_INTERVAL, mPrecacheInterval);
            jsonObject.put(KEY_SHOW_INTERVAL, mShowInterval);
            packageListToJson(jsonObject);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return jsonObject;
    }

    // serialize config info to json string.
    public String toJsonString(){
        return toJson().toString();
    }

    // serialize package info to json.
    private void packageListToJson(JSONObject jsonObject){
        // Null list entries are skipped. The two local paths are written only when non-empty,
        // while the name, slogan, system flag, default image and duration are always put. mEnabled
        // is never written.
        try {
            JSONArray array = new JSONArray();
            int size = mPackageList.size();
            for (int i = 0; i < size; i++) {
                JSONObject item = new JSONObject();
                PackageInfo pkg = mPackageList.get(i);
                if (pkg != null) {
                    item.put(KEY_PACKAGE_NAME, pkg.mPackageName);
                    item.put(KEY_SLOGAN, pkg.mSlogan);
                    item.put(KEY_IS_SYSTEM, pkg.mIsSystem);
                    item.put(KEY_DEFAULT_IMG, pkg.mDefaultSplashImg);
                    if (!TextUtils.isEmpty(pkg.mSloganLocalPath)) {
                        item.put(KEY_SLOGAN_PATH, pkg.mSloganLocalPath);
                    }
                    if (!TextUtils.isEmpty(pkg.mDefaultSplashImgLocalPath)) {
                        item.put(KEY_DEFAULT_IMG_LOCAL, pkg.mDefaultSplashImgLocalPath);
                    }
                    item.put(KEY_DEFAULT_IMG_SHOW_DURATION, pkg.mDefaultImageDuration);
                    array.put(item);
                }
            }
            jsonObject.put(KEY_PACKAGE_LIST, array);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    // parse package info from json.
    private void parsePackageList(final JSONObject jsonObject){
        // Clears first, so each parse replaces the list rather than appending to it. A missing or
        // non-array packInfoList leaves the list empty.
        mPackageList.clear();
        JSONArray array = jsonObject.optJSONArray(KEY_PACKAGE_LIST);
        if(array!=null) {
            int size = array.length();
            for (int i = 0; i < size; i++) {
                // optJSONObject yields null for array elements that are not objects, and those are
                // skipped, so list positions can differ from array positions.
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }else {
                    PackageInfo pkg = new PackageInfo();
                    // Missing string keys become empty strings, not null. The slogan and image
                    // getters therefore return an empty string for a listed package with no value,
                    // but null for an unlisted one.
                    pkg.mPackageName = item.optString(KEY_PACKAGE_NAME);
                    pkg.mSlogan = item.optString(KEY_SLOGAN);
                    pkg.mSloganLocalPath = item.optString(KEY_SLOGAN_PATH);
                    pkg.mDefaultSplashImg = item.optString(KEY_DEFAULT_IMG);
                    pkg.mDefaultSplashImgLocalPath = item.optString(KEY_DEFAULT_IMG_LOCAL);
                    pkg.mIsSystem = item.optBoolean(KEY_IS_SYSTEM, false);
                    // A missing defimgDur falls back to DEFAULT_IMG_SHOW_DURATION.
                    pkg.mDefaultImageDuration=item.optInt(KEY_DEFAULT_IMG_SHOW_DURATION,DEFAULT_IMG_SHOW_DURATION);
                    mPackageList.add(pkg);
                }
            }
        }
    }

    public int getAdTimeout(){
        return mAdTimeout;
    }

    public long getCheckConfigInterval(){
        return mCheckConfigInterval;
    }

    /**
     * Changes the interval in memory only; it is persisted only if toJson is called afterwards.
     */
    public void setCheckConfigInterval(final long interval){
        mCheckConfigInterval=interval;
    }


    public long getPrecacheInterval(){
        return mPrecacheInterval;
    }

    public long getShowInterval(){
        return mShowInterval;
    }

    public List<PackageInfo> getPackageInfoList(){
        return mPackageList;
    }

    /**
     * Unknown or empty names answer false, the same as a listed package whose issystem is false.
     */
    public boolean isSystemSplash(final String packageName){
        PackageInfo info = getSplashPackageInfo(packageName);
        return info!=null ? info.mIsSystem : false;
    }

    public boolean hasPackage(String packageName){
        return getSplashPackageInfo(packageName)!=null;
    }

    /**
     * Returns the first entry whose name equals packageName, so with duplicate names the later
     * entries are unreachable here. A null or empty name returns null without scanning.
     */
    public PackageInfo getSplashPackageInfo(final String packageName){
        if(!TextUtils.isEmpty(packageName)) {
            int size = mPackageList.size();
            for (int i = 0; i < size; i++) {
                PackageInfo pkg = mPackageList.get(i);
                if (pkg != null && packageName.equals(pkg.mPackageName)) {
                    return pkg;
                }
            }
        }
        return null;
    }

    public String getSplashSloganUrl(final String packageName){
        if(!TextUtils.isEmpty(packageName)) {
            int size = mPackageList.size();
            for (int i = 0; i < size; i++) {
                PackageInfo pkg = mPackageList.get(i);
                if (pkg != null && packageName.equals(pkg.mPackageName)) {
                    return pkg.mSlogan;
                }
            }
        }
        return null;
    }

    public String getSplashSloganPath(final String packageName){
        if(!TextUtils.isEmpty(packageName)) {
            int size = mPackageList.size();
            for (int i = 0; i < size; i++) {
                PackageInfo pkg = mPackageList.get(i);
                if (pkg != null && packageName.equals(pkg.mPackageName)) {
                    return pkg.mSloganLocalPath;
                }
            }
        }
        return null;
    }

    public String getDefaultImgUrl(final String packageName){
        if(!TextUtils.isEmpty(packageName)) {
            int size = mPackageList.size();
            for (int i = 0; i < size; i++) {
                PackageInfo pkg = mPackageList.get(i);
                if (pkg != null && packageName.equals(pkg.mPackageName)) {
                    return pkg.mDefaultSplashImg;
                }
            }
        }
        return null;
    }


    public String getDefaultImgPath(final String packageName){
        if(!TextUtils.isEmpty(packageName)) {
            int size = mPackageList.size();
            for (int i = 0; i < size; i++) {
                PackageInfo pkg = mPackageList.get(i);
                if (pkg != null && packageName.equals(pkg.mPackageName)) {
                    return pkg.mDefaultSplashImgLocalPath;
                }
            }
        }
        return null;
    }

    /**
     * Returns the default constant for unknown packages and for empty names alike. Callers cannot
     * tell those cases from a listed package configured with that same value.
     */
    public int getDefaultImageDuration(final String packageName){
        if(!TextUtils.isEmpty(packageName)) {
            int size = mPackageList.size();
            for (int i = 0; i < size; i++) {
                PackageInfo pkg = mPackageList.get(i);
                if (pkg != null && packageName.equals(pkg.mPackageName)) {
                    return pkg.mDefaultImageDuration;
                }
            }
        }
        return DEFAULT_IMG_SHOW_DURATION;
    }

    /**
     * Unlisted packages and empty names count as enabled. Only a listed entry switched off through
     * setEnabled reports false.
     */
    public boolean isEnabled(final String packageName){
        if(!TextUtils.isEmpty(packageName)){
            int size = mPackageList.size();
            for(int i=0;i<size;i++){
                PackageInfo pkg = mPackageList.get(i);
                if(pkg!=null && packageName.equals(pkg.mPackageName)){
                    return pkg.mEnabled;
                }
            }
        }
        return true;
    }

    /**
     * Does not stop at the first match: every entry with this name is updated, so duplicates stay
     * consistent with isEnabled, which reads the first. Unknown names are ignored, so disabling a
     * package that is not in the list has no effect, and isEnabled keeps returning true for it.
     */
    public void setEnabled(final String packageName,boolean enabled){
        if(!TextUtils.isEmpty(packageName)){
            int size = mPackageList.size();
            for(int i=0;i<size;i++){
                PackageInfo pkg = mPackageList.get(i);
                if(pkg!=null && packageName.equals(pkg.mPackageName)){
                    pkg.mEnabled=enabled;
                }
            }
        }
    }
}
