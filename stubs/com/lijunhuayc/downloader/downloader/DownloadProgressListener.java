// Stand-in for com.lijunhuayc.downloader.downloader.DownloadProgressListener (WolfDownloader
// library), which no reachable registry serves. WolfDownloader calls these on the main thread.
package com.lijunhuayc.downloader.downloader;

public interface DownloadProgressListener {

    /** which is the download thread (always 0 here); curProgress is in percent, totalLen in bytes. */
    void updateDownloadProgress(int which, float curProgress, float totalLen);

    /** The size in bytes, or -1 when the source does not tell it. */
    void onDownloadTotalSize(int totalSize);

    void onDownloadSuccess(String taskName);

    void onDownloadFailed();

    void onPauseDownload();

    void onStopDownload();
}
