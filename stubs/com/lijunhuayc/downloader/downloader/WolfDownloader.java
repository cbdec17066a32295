// Stand-in for com.lijunhuayc.downloader.downloader.WolfDownloader (WolfDownloader library), which
// no reachable registry serves. Copies the URL's bytes (any java.net.URL scheme: file, http, https)
// to saveDir/fileName on a background thread and reports to the listener on the main thread.
package com.lijunhuayc.downloader.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class WolfDownloader {

    private final DownloaderConfig config;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean stopped;

    WolfDownloader(DownloaderConfig config) {
        this.config = config;
    }

    public void startDownload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download();
            }
        }).start();
    }

    /** The copy stops at its next chunk and the partial file is removed. */
    public void stopDownload() {
        stopped = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                config.listener.onStopDownload();
            }
        });
    }

    private void download() {
        final DownloadProgressListener listener = config.listener;
        File target = new File(config.saveDir, config.fileName);
        try {
            config.saveDir.mkdirs();
            URLConnection connection = new URL(config.downloadUrl).openConnection();
            final int total = connection.getContentLength();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadTotalSize(total);
                }
            });
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                long done = 0;
                int read;
                int shown = -1;
                while (!stopped && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    final float percent = done * 100f / total;
                    // Reported only when the whole percent changes, so the main thread is not flooded.
                    if (total > 0 && (int) percent != shown) {
                        shown = (int) percent;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.updateDownloadProgress(0, percent, total);
                            }
                        });
                    }
                }
            }
            if (stopped) {
                target.delete();
                return;
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadSuccess(config.fileName);
                }
            });
        } catch (IOException e) {
            target.delete();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadFailed();
                }
            });
        }
    }
}
