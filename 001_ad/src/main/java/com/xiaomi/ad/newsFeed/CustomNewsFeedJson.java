/*
 * Describes the layout of a custom news-feed ad as resource ids for layout, title, summary, images
 * and install and popularize elements, and serializes that description to a JSONObject. Values are
 * collected through the nested Builder and turned into an instance by build(). The builder's
 * image-list setters accept ids only for the ad type given at construction. toJsonObject writes
 * the one image list that matches the type plus the shared fields. It returns null for a type
 * other than 0, 1 or 2, or when a JSON put fails.
 */
package com.xiaomi.ad.newsFeed;

import android.util.Log;

import com.xiaomi.ad.internal.common.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CustomNewsFeedJson {

    private static final String TAG = "CustomNewsFeedJson";

    /**
     * JSON keys written by toJsonObject.
     */
    private static final String KEY_TYPE = "adType";
    private static final String KEY_LAYOUT_ID = "adLayout";
    private static final String KEY_TITLE_ID = "adTitleId";
    private static final String KEY_SUMMARY_ID = "adSummaryId";
    private static final String KEY_GROUP_IMAGE_ID = "adGroupImageId";
    private static final String KEY_BIG_IMAGE_ID = "adBigImageId";
    private static final String KEY_SMALL_IMAGE_ID = "adSmallImageId";
    private static final String KEY_DISLIKE_ICON_ID = "adDislikeIconId";
    private static final String KEY_IS_INSTALL_APP_ID = "adIsInstallAppId";
    private static final String KEY_APP_INSTALL_ID = "appInstallId";
    private static final String KEY_IS_ENABLE_DISLIKE_ID = "adIsEnableDislikeId";
    private static final String KEY_POPULARIZE_ID = "popularizeId";

    /**
     * The allowed values of adType; any other value makes toJsonObject return null.
     */
    private static final int TYPE_BIG_PIC = 0;
    private static final int TYPE_SMALL_PIC = 1;
    private static final int TYPE_GROUP_PIC = 2;
    private int mAdType;
    private int mLayoutId;
    private int mTitleId;
    private int mSummaryId;
    /**
     * Only the list matching mAdType is written out.
     */
    private List<Integer> mGroupImageIds;
    private List<Integer> mBigImageIds;
    private List<Integer> mSmallImageIds;
    private int mDislikeIconId;
    @SuppressWarnings("FieldCanBeLocal")
    private boolean mIsEnableDislike = false;
    private boolean mIsInstallAd;
    private int mPopularizeId;
    private int mAppInstallId;

    /**
     * The three image lists are taken by reference, so a later image setter call on the same
     * builder also changes this object's lists.
     */
    private CustomNewsFeedJson(Builder builder) {
        mAdType = builder.mAdType;
        mLayoutId = builder.mLayoutId;
        mTitleId = builder.mTitleId;
        mSummaryId = builder.mSummaryId;
        mGroupImageIds = builder.mGroupImageIds;
        mBigImageIds = builder.mBigImageIds;
        mSmallImageIds = builder.mSmallImageIds;
        mIsInstallAd = builder.mIsInstallAppAd;
        mAppInstallId = builder.mInstallId;
        mPopularizeId = builder.mPopularizeId;
    }

    /**
     * Returns null on an unknown type or a failed put, so callers must handle null.
     */
    public JSONObject toJsonObject() {
        try {
            JSONObject jsonObject = new JSONObject();

            // Only one image key is written. For example, type 0 with ids [5, 6] writes
            // adBigImageId as [5,6] and no group or small key.
            if (mAdType == TYPE_BIG_PIC) {
                JSONArray jsonArrayBig = new JSONArray();
                // Each Integer is unboxed here, so a null entry throws; the exception is caught
                // below and null is returned.
                for (int i : mBigImageIds) {
                    jsonArrayBig.put(i);
                }
                jsonObject.put(KEY_BIG_IMAGE_ID, jsonArrayBig);
            } else if (mAdType == TYPE_GROUP_PIC) {
                JSONArray jsonArray = new JSONArray();
                for (int i : mGroupImageIds) {
                    jsonArray.put(i);
                }
                jsonObject.put(KEY_GROUP_IMAGE_ID, jsonArray);
            } else if (mAdType == TYPE_SMALL_PIC) {
                Log.e(TAG, "2." + mSmallImageIds);
                JSONArray jsonArraySmall = new JSONArray();
                for (int i : mSmallImageIds) {
                    jsonArraySmall.put(i);
                }
                jsonObject.put(KEY_SMALL_IMAGE_ID, jsonArraySmall);
            } else {
                Logger.error(TAG, "unknown type");
                return null;
            }

            jsonObject.put(KEY_TYPE, mAdType);
            jsonObject.put(KEY_DISLIKE_ICON_ID, mDislikeIconId);
            jsonObject.put(KEY_TITLE_ID, mTitleId);
            jsonObject.put(KEY_SUMMARY_ID, mSummaryId);
            jsonObject.put(KEY_LAYOUT_ID, mLayoutId);

            // Written as a JSON boolean; the other ids are written as JSON numbers.
            jsonObject.put(KEY_IS_INSTALL_APP_ID, mIsInstallAd);
            jsonObject.put(KEY_APP_INSTALL_ID, mAppInstallId);
            jsonObject.put(KEY_POPULARIZE_ID, mPopularizeId);
            jsonObject.put(KEY_IS_ENABLE_DISLIKE_ID, mIsEnableDislike);

            return jsonObject;
        } catch (Exception e) {
            Logger.error(TAG, "toJsonObject e : ", e);
            return null;
        }
    }

    /**
     * Collects values through chained setters. The ad type is fixed at construction and decides
     * which image setter takes effect. Int ids that are never set default to 0.
     */
    public static class Builder {
        private int mAdType;
        private int mLayoutId;
        private int mTitleId;
        private int mSummaryId;
        private boolean mIsInstallAppAd;
        private int mInstallId;
        private int mPopularizeId;

        /**
         * The lists start empty, so toJsonObject writes an empty array when the matching setter is
         * never called.
         */
        private List<Integer> mGroupImageIds = new ArrayList<>();
        private List<Integer> mBigImageIds = new ArrayList<>();
        private List<Integer> mSmallImageIds = new ArrayList<>();

        private int mDislikeIconId;

        public Builder(int adType) {
            mAdType = adType;
        }

        public Builder setIsInstallApp(boolean isInstall) {
            mIsInstallAppAd = isInstall;
            return this;
        }

        public Builder setInstallId(int id) {
            mInstallId = id;
            return this;
        }

        public Builder setLayoutId(int layoutId) {
            mLayoutId = layoutId;
            return this;
        }

        public Builder setTitleId(int titleId) {
            mTitleId = titleId;
            return this;
        }

        public Builder setSumaryId(int summaryId) {
            mSummaryId = summaryId;
            return this;
        }

        public Builder setPopularizeId(int popularizeId) {
            mPopularizeId = popularizeId;
            return this;
        }

        private Builder setDislikeIcon(int iconId) {
            mDislikeIconId = iconId;
            return this;
        }

        /**
         * When the builder's type is not the group type, the ids are ignored and only an error is
         * logged; the builder is still returned, so the chain continues. For example, new
         * Builder(0).setGroupImageIds(ids) leaves the group list empty.
         */
        public Builder setGroupImageIds(List<Integer> ids) {
            if (mAdType != TYPE_GROUP_PIC) {
                Logger.error(TAG, "adType is not correct, should be TYPE_GROUP_PIC!");
            } else {
                // Replaces the list rather than appending, so a second call keeps only the last
                // ids. A null ids throws NullPointerException from addAll.
                mGroupImageIds.clear();
                mGroupImageIds.addAll(ids);
            }
            return this;
        }

        public Builder setBigImageIds(List<Integer> ids) {
            if (mAdType != TYPE_BIG_PIC) {
                Logger.error(TAG, "adType is not correct, should be TYPE_BIG_PIC!");
            } else {
                mBigImageIds.clear();
                mBigImageIds.addAll(ids);
                Log.e(TAG, "1." + mBigImageIds);
            }
            return this;
        }

        public Builder setSmallImageIds(List<Integer> ids) {
            if (mAdType != TYPE_SMALL_PIC) {
                Logger.error(TAG, "adType is not correct, should be TYPE_SMALL_PIC!");
            } else {
                mSmallImageIds.clear();
                mSmallImageIds.addAll(ids);
            }
            return this;
        }

        /**
         * No validation happens here; an unknown type shows up only later, when toJsonObject
         * returns null.
         */
        public CustomNewsFeedJson build() {
            return new CustomNewsFeedJson(this);
        }
    }
}
