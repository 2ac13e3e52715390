/*
 * A per-key cache ordered by retrieval time. get takes the oldest ad and asks the subclass's load
 * for as many ads as the key is short of, and expire trims every key by age.
 */
package com.xiaomi.ad.i18n.internal.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps up to a set number of ads per key, each under the time it was retrieved. Subclasses load
 * ads and put them in mCachedAds.
 */
public abstract class AdsCacheManager<K, V> {
    /**
     * TreeMap keys are retrieval times, so the first entry is the oldest. Two ads with the same
     * timestamp share one key, and the later put replaces the earlier one.
     */
    protected Map<K, TreeMap<Long, V>> mCachedAds = new HashMap<>();

    private int mCacheSize;

    public AdsCacheManager(int cacheSize) {
        mCacheSize = cacheSize;
    }

    /**
     * Takes the oldest cached ad (null when there is none) and loads enough to fill the cache
     * again.
     */
    public V get(K key) {
        TreeMap<Long, V> ads = mCachedAds.get(key);
        V ad = null;
        if (ads != null && !ads.isEmpty()) {
            ad = ads.pollFirstEntry().getValue();
        }
        // Counted after the poll. With a size of 3 and two ads cached, one is taken and load asks
        // for 2; a key never seen before asks for all 3.
        int cached = ads == null ? 0 : ads.size();
        if (cached < mCacheSize) {
            load(key, mCacheSize - cached);
        }
        return ad;
    }

    /**
     * Drops the ads retrieved more than maxAge milliseconds ago.
     */
    public void expire(long maxAge) {
        long oldest = System.currentTimeMillis() - maxAge;
        for (TreeMap<Long, V> ads : mCachedAds.values()) {
            // headMap is a view of keys strictly below the cutoff, so clearing it removes those
            // entries from the cached map itself.
            ads.headMap(oldest).clear();
        }
    }

    public abstract void load(K key, int num);
}
