// Stand-in for the ad SDK (com.elvazo.ltsdk, not on Maven Central): the running APK downloads, by the APK's md5.
package com.elvazo.ltsdk.utils;

import android.content.Context;

import com.elvazo.ltsdk.core.downloads.DownloadTask;

import java.util.HashMap;
import java.util.Map;

/** Who reads or changes tasks holds its lock (synchronized (manager.tasks)). */
public final class DownloadTaskManager {

    private static DownloadTaskManager instance;

    /** The application context. */
    public final Context context;
    public final Map<String, DownloadTask> tasks = new HashMap<>();

    private DownloadTaskManager(Context context) {
        this.context = context;
    }

    public static synchronized DownloadTaskManager getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            instance = new DownloadTaskManager(appContext);
        }
        return instance;
    }
}
