/*
 * Converts ads from three sources, a Facebook NativeAd, an AdMob NativeAd and an InMobi JSON
 * string, into the SDK's common NativeAdItem. Each overload copies whichever of title,
 * description, image and icon URLs, rating, call to action and landing URL its source offers, and
 * builds an ad id by hashing a source string joined with the current time in milliseconds.
 */
package com.xiaomi.ad.i18n.internal.utils;

import com.facebook.ads.NativeAd;
import com.xiaomi.ad.i18n.sdk.NativeAdItem;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

  public static NativeAdItem parseAds(NativeAd nativeAd) {
    if (nativeAd == null) {
      return null;
    }
    NativeAdItem item = new NativeAdItem();
    if (nativeAd.getAdIcon() != null) {
      item.setIconUrl(nativeAd.getAdIcon().getUrl());
    }
    if (nativeAd.getAdChoicesIcon() != null) {
      item.setAdChoiceUrl(nativeAd.getAdChoicesIcon().getUrl());
    }
    if (nativeAd.getAdStarRating() != null) {
      item.setRatingScale(nativeAd.getAdStarRating().getScale());
      item.setRatingValue(nativeAd.getAdStarRating().getValue());
    }
    // The id is the int hashCode of the ad's own id followed by the current millisecond time,
    // widened to long; the same ad parsed at a different millisecond gets a different id.
    item.setAdId((nativeAd.getId() + System.currentTimeMillis()).hashCode());
    item.setCta(nativeAd.getAdCallToAction());
    item.setDes(nativeAd.getAdBody());
    item.setImgUrl(nativeAd.getAdCoverImage().getUrl());
    item.setTitle(nativeAd.getAdTitle());
    return item;
  }

  /**
   * Reads an AdMob native ad; its id follows the same scheme as a Facebook ad's.
   */
  public static NativeAdItem parseAds(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
    NativeAdItem item = new NativeAdItem();
    if (nativeAd.getIcon() != null) {
      item.setIconUrl(nativeAd.getIcon().getUri().toString());
    }
    // Only the first image is used; with no images the image URL stays unset.
    if (!nativeAd.getImages().isEmpty()) {
      item.setImgUrl(nativeAd.getImages().get(0).getUri().toString());
    }
    if (nativeAd.getStarRating() != null) {
      item.setRatingValue(nativeAd.getStarRating());
    }
    // Here the headline stands in for the ad's id in the hashed string.
    item.setAdId((nativeAd.getHeadline() + System.currentTimeMillis()).hashCode());
    item.setCta(nativeAd.getCallToAction());
    item.setDes(nativeAd.getBody());
    item.setTitle(nativeAd.getHeadline());
    return item;
  }

  public static NativeAdItem parseAds(String content) {
    // Null or whitespace-only content, malformed JSON or a missing key returns null.
    if (content != null && content.trim().length() != 0) {
      NativeAdItem res = new NativeAdItem();
      try {
        // Every key read is required, since getString and getJSONObject throw JSONException when a
        // key is absent: an object with title, description, icon.url, screenshots.url and
        // landingURL parses, while the same object without landingURL yields null.
        JSONObject mainObj = new JSONObject(content);
        res.setTitle(mainObj.getString("title"));
        res.setDes(mainObj.getString("description"));
        res.setIconUrl(mainObj.getJSONObject("icon").getString("url"));
        res.setImgUrl(mainObj.getJSONObject("screenshots").getString("url"));
        res.setLandingURL(mainObj.getString("landingURL"));
        // The id is set last, after every field has been read, and hashes the raw content plus the
        // current milliseconds.
        res.setAdId((content + System.currentTimeMillis()).hashCode());
      } catch (JSONException e) {
        return null;
      }
      return res;
    }
    return null;
  }
}
