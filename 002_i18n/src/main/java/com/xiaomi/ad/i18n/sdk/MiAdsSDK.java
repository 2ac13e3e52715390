/*
 * Provides one process-wide entry point that maps numeric slot ids to per-network placement ids,
 * fetches native ads through AdsManager, and reports view, click and close events to Analytics.
 * init must run before getInstance. The constructor reads the placement asset file into three slot
 * maps, which the ad-loading methods then look up. bind attaches listeners, cached per ad id, that
 * send VIEW and CLICK events, while handleClick and handleCloseAd send their own events directly.
 * Pause, resume, blocked words and bind/unbind are also forwarded to AdsManager.
 */
package com.xiaomi.ad.i18n.sdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.facebook.ads.AdSettings;
import com.inmobi.sdk.InMobiSdk;
import com.xiaomi.ad.i18n.internal.manager.AdsManager;
import com.xiaomi.ad.i18n.internal.manager.AdsSlotManager;
import com.xiaomi.ad.i18n.internal.utils.FileUtils;
import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.AdAction;
import com.xiaomi.analytics.Analytics;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * SDK统一入口类
 *
 */
public class MiAdsSDK {


    /**
     * Created once by init and read by getInstance; only init is synchronized.
     */
    private static MiAdsSDK sInstance;

    /**
     * Repeated calls keep the first instance, so a context passed in a later call is ignored.
     */
    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new MiAdsSDK(context);
        }
    }

    /**
     * Throws until init has been called at least once.
     */
    public static MiAdsSDK getInstance() throws IllegalStateException {
        if (sInstance == null) {
            throw new IllegalStateException("Please invoke MiAdSDK.init(context) first");
        }
        return sInstance;
    }

    private Context mContext;
    private Random mRandom = new Random();
    /**
     * Chance out of 100 that a request goes to InMobi. At 0, nextInt(100) yields 0 to 99, never
     * below 0, so every request takes the Facebook branch.
     */
    private int mInmobiPercent = 0;
    /**
     * The three slot maps are filled only by loadPlacement, keyed by slot id.
     */
    private Map<Long, Long> mSlotToInmobiPlacement;
    private Map<Long, String> mSlotToFBPlacement;
    private Map<Long, String> mSlotToAdmobPlacement;
    private AdsManager mManager;
    private Analytics analytics;

    private MiAdsSDK(Context context) {
        // Keeps the application context, so the singleton does not hold the caller's context.
        mContext = context.getApplicationContext();
        InMobiSdk.init(context, INMOBI_ACCOUNT_ID);

        mManager = new AdsManager(context);
        // The maps are created before loadPlacement because it writes into them; calling it first
        // would throw NullPointerException.
        mSlotToInmobiPlacement = new Hashtable<Long, Long>();
        mSlotToFBPlacement = new Hashtable<Long, String>();
        mSlotToAdmobPlacement = new Hashtable<Long, String>();
        // 读取本地文件的Placements列表
        loadPlacement();

        analytics = Analytics.getInstance(context);
    }

    private static final String PLACEMENT_FILE = "placement_id";
    private static final String CSP_FB = "fb";
    private static final String CSP_INMOBI = "inmobi";
    private static final String CSP_ADMOB = "admob";

    private static final String INMOBI_ACCOUNT_ID = "YOUR_INMOBI_ACCOUNT_ID";

    /**
     * 测试设备前需要调用
     *
     * @param testDevice test id
     */
    public void addTestDevice(String testDevice) {
        AdSettings.addTestDevice(testDevice);
    }

    /**
     * 增加需要屏蔽的广告词
     * @param blockedWords 屏蔽词列表
     */
    public void addAdsBlockedWords(List<String> blockedWords) {
        mManager.addBlockedWords(blockedWords);
    }

    /**
     * 移除屏蔽的广告词
     * @param blockedWords 屏蔽词列表
     */
    public void removeAdsBlockedWords(List<String> blockedWords) {
        mManager.removeBlockedWords(blockedWords);
    }

    /**
     * 加载placements的文件列表
     */
    private void loadPlacement() {
        // Each asset line is read as slotId=network:pid,network:pid,... For example,
        // 7=fb:abc,inmobi:42 maps slot 7 to Facebook placement abc and InMobi placement 42. Lines
        // without exactly one '=' or with a non-numeric slot id are skipped.
        InputStream is = null;
        try {
            is = mContext.getAssets().open(PLACEMENT_FILE, AssetManager.ACCESS_STREAMING);
            if (is == null) {
                Log.e("MiAdsSdk_i18n", "Can't find placement file!");
                return;
            }
            BufferedReader read = new BufferedReader(new InputStreamReader(is));
            String line = null;
            // Reads to end of stream; an IOException stops the loop, and slots read so far stay in
            // the maps.
            while ((line = read.readLine()) != null) {
                String[] item = line.split("=");
                if (item == null || item.length != 2) {
                    continue;
                }
                long indexKey;
                try {
                    indexKey = Long.valueOf(item[0]);
                } catch (NumberFormatException e) {
                    continue;
                }

                String[] placements = item[1].split(",");
                if (placements == null) {
                    continue;
                }
                for (String placement : placements) {
                    // Pairs without exactly one ':' or with an empty placement id are dropped, and
                    // unknown network names fall through all three branches.
                    String[] p = placement.split(":");
                    if (p != null && p.length == 2 && !TextUtils.isEmpty(p[1])) {
                        String csp = p[0];
                        String pid = p[1];
                        if (CSP_FB.equals(csp)) {
                            // A later entry for the same slot and network overwrites the earlier
                            // placement in the map.
                            mSlotToFBPlacement.put(indexKey, pid);
                            AdsSlotManager.getInstance().registerSlotId(indexKey, pid);
                            Log.i("MiAdsSdk_i18n", "Load fb placement: " + pid + ", slotId: " + indexKey);
                        } else if (CSP_INMOBI.equals(csp)) {
                            // InMobi placement ids must parse as long; one that does not is logged
                            // and skipped, while the rest of the line is still read.
                            try {
                                long placementId = Long.valueOf(pid);
                                mSlotToInmobiPlacement.put(indexKey, placementId);
                                AdsSlotManager.getInstance().registerSlotId(indexKey, placementId);
                                Log.i("MiAdsSdk_i18n", "Load inmobi placement: " + pid + ", slotId: " + indexKey);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        } else if (CSP_ADMOB.equals(csp)) {
                            // Admob placements go only into the local map and, unlike the other
                            // two networks, are not registered with AdsSlotManager.
                            mSlotToAdmobPlacement.put(indexKey, pid);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including the early return and the IOException case.
            FileUtils.closeSafely(is);
        }
    }

    /**
     * 同步获取广告
     * @param slotId 广告位
     * @return 广告信息
     */
    public NativeAdItem getNativeAds(long slotId) {
        // Draws 0 to 99 and compares it with mInmobiPercent; with a value of 30, a draw of 12
        // picks InMobi and a draw of 55 picks Facebook.
        int value = mRandom.nextInt(100);
        if (value < mInmobiPercent) {
            Log.d("MiAdsSdk_i18n", "Getting Ads from Inmobi!");
            long placementId = mSlotToInmobiPlacement.get(slotId);
            return mManager.getNativeAds(placementId);
        } else {
            Log.d("MiAdsSdk_i18n", "Getting Ads from FB!");
            String placementId = mSlotToFBPlacement.get(slotId);
            return mManager.getNativeAds(placementId);
        }
    }

    /**
     * 异步从渠道加载广告，加载成功后通过回调函数返回广告
     * @param slotId      广告位
     * @param listener    AdsListener
     */
    public void loadNativeAds(long slotId, NativeAdsListener listener) {
        // Uses the same split as getNativeAds, but the ad arrives through the listener instead of
        // a return value.
        int value = mRandom.nextInt(100);
        if (value < mInmobiPercent) {
            Log.d("MiAdsSdk_i18n", "Getting Ads from Inmobi in Async mode!");
            long placementId = mSlotToInmobiPlacement.get(slotId);
            mManager.loadNativeAds(placementId, listener);
        } else {
            Log.d("MiAdsSdk_i18n", "Getting Ads from FB in Async mode!");
            String placementId = mSlotToFBPlacement.get(slotId);
            mManager.loadNativeAds(placementId, listener);
        }
    }

    /**
     * 异步从Admob渠道加载原生广告
     * @param slotId    广告位ID
     * @param listener  加载监听器
     */
    public void loadNativeAdsForAdmob(long slotId, NativeAdsListener listener) {
        // Skips the random split; this always uses the Admob map for the slot.
        String placementId = mSlotToAdmobPlacement.get(slotId);
        mManager.loadNativeAdsForAdmob(placementId, listener);
    }

    /**
     * 同步批量获取广告，尚未实现，调用时抛出RuntimeException
     * @param placementIds 广告位列表
     * @return 广告内容
     */
    public Map<Long, NativeAdItem> getNativeAds(List<Long> placementIds) {
        throw new RuntimeException("Not Implemented so far");
    }
    
    /**
     * 打开InMobi SDK的Debug日志
     */
    public void enableDebugLog() {
        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
    }

    /**
     * Listeners are cached by ad id so that repeated binds of the same ad reuse one listener
     * object; no code here removes entries, including unbind.
     */
    private Map<Long, ViewAttachStateChangeListener> adIdToAttachStateChangeListener = new Hashtable<Long, ViewAttachStateChangeListener>();

    private Map<Long, ViewClickListener> adIdToViewClickListener = new Hashtable<Long, ViewClickListener>();

    /**
     * 跟广告绑定，
     * 在这里注册ViewAttachStateChangeListener和ViewClickListener，统一处理EVENT类型的上报
     */
    public void bind(View v, NativeAdItem item) {
        // Views sharing an ad id share one listener, and each attach of any such view sends its
        // own VIEW event.
        ViewAttachStateChangeListener listener = adIdToAttachStateChangeListener.get(item.getAdId());
        if (listener == null) {
            listener = new ViewAttachStateChangeListener(item);
            adIdToAttachStateChangeListener.put(item.getAdId(), listener);
        }
        v.addOnAttachStateChangeListener(listener);

        ViewClickListener clickListener = adIdToViewClickListener.get(item.getAdId());
        if (clickListener == null) {
            clickListener = new ViewClickListener(item);
            adIdToViewClickListener.put(item.getAdId(), clickListener);
        }
        // Replaces any click listener already set on the view.
        v.setOnClickListener(clickListener);

        mManager.bind(v, item);
    }


    /**
     * Removes listeners only for ad ids that bind has seen; the cached listeners stay in the maps
     * for a later bind.
     */
    public void unbind(View v, NativeAdItem item) {
        mManager.unbind(v, item);
        if(adIdToAttachStateChangeListener.containsKey(item.getAdId())) {
            v.removeOnAttachStateChangeListener(adIdToAttachStateChangeListener.get(item.getAdId()));
        }
        if(adIdToViewClickListener.containsKey(item.getAdId())) {
            // Clears whatever click listener the view has, not only the one bind set.
            v.setOnClickListener(null);
        }
    }

    /**
     * Each time the bound view is attached to a window, sends a VIEW event carrying the package
     * name, current time, retrieval time, slot id and ad source name; detaching only logs.
     */
    class ViewAttachStateChangeListener implements View.OnAttachStateChangeListener {

        private NativeAdItem adItem;

        public ViewAttachStateChangeListener(NativeAdItem item) {
            adItem = item;
        }

        @Override
        public void onViewAttachedToWindow(View v) {
            Log.d("MiAdsSdk_i18n", "Ads view attached to window!");
            AdAction actions = Actions.newAdAction("systemadsolution_i18n");
            actions.addParam("pn", mContext.getPackageName()).addParam("t", System.currentTimeMillis()).addParam("rt", adItem.getAdsRetrievedTime())
                    .addParam("e", "VIEW").addParam("si" , adItem.getSlotId()).addParam("pf", "m").addParam("src", mManager.getAdsSrc(adItem.getAdId()).name());
            analytics.getTracker("systemadsolution_i18n").track(actions);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            Log.d("MiAdsSdk_i18n", "Ads view detached from window!");
        }
    }

    /**
     * Sends a CLICK event with the same fields as the VIEW event; AdsManager supplies the source
     * name by ad id.
     */
    class ViewClickListener implements View.OnClickListener {
        private NativeAdItem adItem;
        public ViewClickListener(NativeAdItem item) {
            adItem = item;
        }

        @Override
        public void onClick(View v) {
            Log.d("MiAdsSdk_i18n", "Ads clicked!");
            AdAction actions = Actions.newAdAction("systemadsolution_i18n");
            actions.addParam("pn", mContext.getPackageName()).addParam("t", System.currentTimeMillis()).addParam("rt", adItem.getAdsRetrievedTime())
                    .addParam("e", "CLICK").addParam("si" , adItem.getSlotId()).addParam("pf", "m").addParam("src", mManager.getAdsSrc(adItem.getAdId()).name());
            analytics.getTracker("systemadsolution_i18n").track(actions);
        }
    }

    /**
     * 记录用户点击的ADS
     */
    public void handleClick(NativeAdItem item) {
        // Records the click with AdsManager first, then sends CLICK-UR, an event tag distinct from
        // the CLICK sent by the bound view's listener.
        mManager.trackClick(item);
        AdAction actions = Actions.newAdAction("systemadsolution_i18n");
        actions.addParam("pn", mContext.getPackageName()).addParam("t", System.currentTimeMillis()).addParam("rt", item.getAdsRetrievedTime())
                .addParam("e", "CLICK-UR").addParam("si" , item.getSlotId()).addParam("pf", "m").addParam("src", mManager.getAdsSrc(item.getAdId()).name());
        analytics.getTracker("systemadsolution_i18n").track(actions);
    }

    public void handleCloseAd(NativeAdItem adItem) {
        // A null item is logged and ignored, so no CLOSE event is sent.
        if(null == adItem) {
            Log.e("MiAdsSdk_i18n", "adItem is null!");
            return;
        }
        AdAction action = Actions.newAdAction("systemadsolution_i18n");
        action.addParam("pn", mContext.getPackageName()).addParam("t", System.currentTimeMillis()).addParam("rt", adItem.getAdsRetrievedTime())
                .addParam("e", "CLOSE").addParam("si" , adItem.getSlotId()).addParam("pf", "m").addParam("src", mManager.getAdsSrc(adItem.getAdId()).name());
        analytics.getTracker("systemadsolution_i18n").track(action);
    }

    /**
     * Pause and resume are forwarded to AdsManager unchanged.
     */
    public void onPause(NativeAdItem item) {
        mManager.onPause(item);
    }

    public void onResume(NativeAdItem item) {
        mManager.resume(item);
    }
}
