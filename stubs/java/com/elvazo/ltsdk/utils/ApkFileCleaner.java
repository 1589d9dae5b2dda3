// Stand-in for the ad SDK (com.elvazo.ltsdk, not on Maven Central): deletes the files of a cancelled APK download.
package com.elvazo.ltsdk.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Downloaded APKs are kept in the app's external Downloads folder (the cache folder when there is
 * none), in the sub-folder "ltsdk_apk", named after their md5 ("md5.apk", "md5.apk.tmp"). clean
 * deletes every file there whose name starts with the md5.
 */
public final class ApkFileCleaner {

    private ApkFileCleaner() {
    }

    public static void clean(Context context, String md5) {
        if (context == null || md5 == null || md5.isEmpty()) {
            return;
        }
        File base = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (base == null) {
            base = context.getCacheDir();
        }
        File[] files = new File(base, "ltsdk_apk").listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(md5) && !file.delete()) {
                Log.w("LTAdSdk", "could not delete " + file);
            }
        }
    }
}
