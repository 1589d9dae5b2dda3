/*
 * Handles a broadcast that names an apk by its MD5 in the "extra_apk_md5" extra. It cancels the
 * matching task in DownloadTaskManager's shared task map and removes it from the map, then always
 * hands the MD5 to ApkFileCleaner.
 */
package com.elvazo.ltsdk.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elvazo.ltsdk.core.downloads.DownloadTask;
import com.elvazo.ltsdk.utils.ApkFileCleaner;
import com.elvazo.ltsdk.utils.DownloadTaskManager;

/**
 * 此 BroadcastReceiver 的职责是：监听广播，按 extra_apk_md5 取消对应的 apk 下载任务，并交由 ApkFileCleaner 处理。
 */
public class ApkDownloadCancelReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context == null || intent == null)
            return;

        String md5 = intent.getStringExtra("extra_apk_md5");
        if (TextUtils.isEmpty(md5))
            return;

        DownloadTaskManager manager = DownloadTaskManager.getInstance(context);
        // The get, cancel and remove happen under the map's own lock, so code that locks the same
        // map cannot add or drop this entry between the lookup and the removal.
        synchronized (manager.tasks) {
            DownloadTask task = manager.tasks.get(md5);
            if (task != null) {
                task.cancel();
                manager.tasks.remove(md5);
            }
        }
        // This runs even when no task was found, so files for an MD5 with no live download are
        // still passed to the cleaner.
        ApkFileCleaner.clean(manager.context, md5);
    }
}
