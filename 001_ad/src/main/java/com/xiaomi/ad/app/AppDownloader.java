/*
 * Queues the APK at the download URL with the system DownloadManager, titling the notification
 * with the package name. The constructor only stores the context, name and URL; start() builds and
 * enqueues the request, once per call.
 */
package com.xiaomi.ad.app;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.xiaomi.ad.internal.common.util.Logger;

/**
 * Hands the download of an advertised app's APK to Android's DownloadManager.
 */
public class AppDownloader {
    private static final String TAG = "AppDownloader";

    private Context mContext;
    private String mPackageName;
    private String mDownloadUrl;

    public AppDownloader(Context context, String packageName, String downloadUrl) {
        mContext = context;
        mPackageName = packageName;
        mDownloadUrl = downloadUrl;
    }

    public void start() {
        try {
            // DownloadManager.Request accepts only http and https URIs and throws otherwise; that
            // failure is caught below.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mDownloadUrl))
                    .setTitle(mPackageName)
                    .setMimeType("application/vnd.android.package-archive")
                    .setNotificationVisibility(
                            DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            DownloadManager manager =
                    (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            // enqueue returns a download id, which is dropped, so this class cannot query or
            // cancel the download later.
            manager.enqueue(request);
        } catch (Exception e) {
            // start() never throws, so callers learn of a failure only from this log entry.
            Logger.error(TAG, "start " + mPackageName, e);
        }
    }
}
