// Stand-in for the camera P2P SDK (com.freeman.ipcam.lib): progress of an SD-card file download.
package com.freeman.ipcam.lib.intface;

/**
 * onDownloading(len) for each chunk received, onDownloadSaving() once all bytes are in and the
 * file is being written, onDownloadEnd(result, path): 0 saved to path, -1 failed, 1 stopped.
 */
public interface DownloadRecodeInterface {
    void onDownloading(int len);

    void onDownloadEnd(int result, String path);

    void onDownloadSaving();
}
