/*
 * Holds one native ad's display fields plus its id, slot id, retrieval time, expiry time and an
 * untyped ad object, exposed through plain getters and setters. Identity is the ad id alone:
 * equals, hashCode and MiAdsSDK's maps keyed by getAdId all agree on it. isExpired compares the
 * expiry time with the wall clock.
 */
package com.xiaomi.ad.i18n.sdk;

public class NativeAdItem {

    private String mIconUrl;
    private String mDes;
    private String mImgUrl;
    private String mTitle;
    private String mAdChoiceUrl;
    private String mCta;
    private String mLandingURL;
    private double mRatingScale;
    private double mRatingValue;
    private long mAdId;
    /**
     * Milliseconds since the epoch, since isExpired compares it with System.currentTimeMillis. The
     * Long.MAX_VALUE default means an item is not expired until setExpireTime is called.
     */
    private long mExpireTime = Long.MAX_VALUE; // 对象本身的expire 时间
    private long mAdsRetrievedTime; // 描述广告从渠道获取到的时间
    private long mSlotId; //这个广告对应的SlotId, 在上报统计时有用

    /**
     * Opaque object set by whoever builds the item; it is not part of equals, hashCode or
     * toString.
     */
    private Object mObject;

    public long getSlotId() {
        return mSlotId;
    }

    public void setSlotId(long slotId) {
        this.mSlotId = slotId;
    }

    public void setExpireTime(long expireTime) {
        this.mExpireTime = expireTime;
    }

    public void setAdsRetrievedTime(long adsGetTime) {
        this.mAdsRetrievedTime = adsGetTime;
    }

    public long getAdsRetrievedTime() {
        return mAdsRetrievedTime;
    }

    /**
     * Expired once the clock reaches the expiry time: with an expiry of 5000, a time of 4999 gives
     * -1 and false, while 5000 gives 0 and true.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() - mExpireTime >= 0;
    }


    public String getAdChoiceUrl() {
        return mAdChoiceUrl;
    }

    public void setAdChoiceUrl(String adChoiceUrl) {
        this.mAdChoiceUrl = adChoiceUrl;
    }

    public String getCta() {
        return mCta;
    }

    public void setCta(String cta) {
        this.mCta = cta;
    }

    public double getRatingScale() {
        return mRatingScale;
    }

    public void setRatingScale(double ratingScale) {
        this.mRatingScale = ratingScale;
    }

    public double getRatingValue() {
        return mRatingValue;
    }

    public void setRatingValue(double ratingValue) {
        this.mRatingValue = ratingValue;
    }

    public String getLandingURL() {
        return mLandingURL;
    }

    public void setLandingURL(String landingURL) {
        this.mLandingURL = landingURL;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.mIconUrl = iconUrl;
    }

    public String getDes() {
        return mDes;
    }

    public void setDes(String des) {
        this.mDes = des;
    }

    public String getImgUrl() {
        return mImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.mImgUrl = imgUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public long getAdId() {
        return mAdId;
    }

    public void setAdId(long adId) {
        this.mAdId = adId;
    }

    public void setAdObject(Object o) {
        mObject = o;
    }

    public Object getAdObject() {
        return mObject;
    }

    @Override
    public int hashCode() {
        // Keeps the low 32 bits of the id, so ids 1 and 4294967297 share hash 1 but are unequal;
        // equal items still always share a hash.
        return (int)mAdId;
    }

    @Override
    public boolean equals(Object o) {
        // Compares ad ids only, so two items with the same id but different titles or slots are
        // equal.
        if (o instanceof NativeAdItem) {
            return ((NativeAdItem) o).getAdId() == mAdId;
        }
        return false;
    }

    @Override
    public String toString() {
        // Lists every field except the ad object.
        return "NativeAdItem{" +
                "mIconUrl='" + mIconUrl + '\'' +
                ", mDes='" + mDes + '\'' +
                ", mImgUrl='" + mImgUrl + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mAdChoiceUrl='" + mAdChoiceUrl + '\'' +
                ", mCta='" + mCta + '\'' +
                ", mLandingURL='" + mLandingURL + '\'' +
                ", mRatingScale=" + mRatingScale +
                ", mRatingValue=" + mRatingValue +
                ", mAdId=" + mAdId +
                ", mExpireTime=" + mExpireTime +
                ", mAdsRetrievedTime=" + mAdsRetrievedTime +
                ", mSlotId=" + mSlotId +
                '}';
    }
}
