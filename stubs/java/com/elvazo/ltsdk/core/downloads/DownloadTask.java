// Stand-in for the ad SDK (com.elvazo.ltsdk, not on Maven Central): a running download of an advertised APK.
package com.elvazo.ltsdk.core.downloads;

public interface DownloadTask {

    /** Stops the download; the partial file is left for ApkFileCleaner. */
    void cancel();
}
