/*
 * Decides whether a NativeAdItem should be suppressed by substring matching of its lowercased
 * title and description against a mutable keyword set. The set starts with built-in defaults and
 * can be replaced, extended or trimmed; InmobiAsyncAdsManager consults isAdsBlocked before
 * delivering an ad.
 */
package com.xiaomi.ad.i18n.internal.utils;

import android.util.Log;

import com.xiaomi.ad.i18n.sdk.NativeAdItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdsBlocker {

  HashSet<String> blockedWords = new HashSet<String>();

  /**
   * The defaults are lower case or non-Latin, so they can match the lowercased text that
   * isAdsBlocked compares.
   */
  public AdsBlocker() {
    // Default string keywords to filter
    blockedWords.add("iphone");
    blockedWords.add("samsung");
    blockedWords.add("\u4e09\u661f");
    blockedWords.add("micromax");
    blockedWords.add("motorola");
    blockedWords.add("huawei");
    blockedWords.add("zte");
    blockedWords.add("nokia");
    blockedWords.add("lumia");
    blockedWords.add("sony ericsson");
    blockedWords.add("\u534e\u4e3a");
    blockedWords.add("oneplus");
    blockedWords.add("\u4e00\u52a0");
    blockedWords.add("blackberry");
    blockedWords.add("lenovo");
    blockedWords.add("meizu");
    blockedWords.add("oppo");
    blockedWords.add("hisense");
    blockedWords.add("vivo");
    blockedWords.add("zuk");
    blockedWords.add("tcl");
    blockedWords.add("nec");
    blockedWords.add("panasonic");
    blockedWords.add("htc");
    blockedWords.add("nexus");
  }

  public void setBlockedWords(List<String> blockedWords) {
    // Replaces the whole set with a copy of the list, dropping the defaults; duplicates in the
    // list collapse to one entry.
    this.blockedWords = new HashSet<String>(blockedWords);
  }

  public void addBlockedWords(List<String> blockedWords) {
    this.blockedWords.addAll(blockedWords);
  }

  public void removeBlockedWords(List<String> blockedWords) {
    this.blockedWords.removeAll(blockedWords);
  }

  /**
   * Check whether the NativeAdItem's fields matching the keywords
   * @param ad the NativeAdItem parsed from someplace
   * @return indicates the ad should blocked
   */
  public boolean isAdsBlocked(NativeAdItem ad) {
    // A null ad counts as blocked.
    if (ad == null) {
      return true;
    }
    // The loop walks a copy, so the keyword set seen by this check stays fixed while it runs.
    Set<String> blocked = new HashSet<String>(blockedWords);
    for (String word : blocked) {
      // Keywords match as substrings of the lowercased text: keyword abc blocks title XABCX
      // because xabcx contains it, while a keyword holding capitals can never match. The first
      // matching word returns, and set order decides which word is logged.
      if (ad.getTitle() != null && ad.getTitle().toLowerCase().contains(word)) {
        Log.d(Constants.LOG_TAG, "Ads: " + ad + " is blocked by title word: " + word);
        return true;
      } else if (ad.getDes() != null && ad.getDes().toLowerCase().contains(word)) {
        Log.d(Constants.LOG_TAG, "Ads: [" + ad + "] is blocked by desc word: " + word);
        return true;
      }
    }
    return false;
  }

}
