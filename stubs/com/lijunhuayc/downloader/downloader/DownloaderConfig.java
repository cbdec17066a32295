// Stand-in for com.lijunhuayc.downloader.downloader.DownloaderConfig (WolfDownloader library),
// which no reachable registry serves. Collects what ChatActivity sets and builds a WolfDownloader.
package com.lijunhuayc.downloader.downloader;

import android.content.Context;

import java.io.File;

public class DownloaderConfig {

    String downloadUrl;
    String fileName;
    File saveDir;
    DownloadProgressListener listener;

    /** The stand-in always copies on a single thread, which is what ChatActivity asks for. */
    public DownloaderConfig setThreadNum(int threadNum) {
        return this;
    }

    public DownloaderConfig setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public DownloaderConfig setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public DownloaderConfig setSaveDir(File saveDir) {
        this.saveDir = saveDir;
        return this;
    }

    public DownloaderConfig setDownloadListener(DownloadProgressListener listener) {
        this.listener = listener;
        return this;
    }

    public WolfDownloader buildWolf(Context context) {
        return new WolfDownloader(this);
    }
}
