/*
 * Downloads files over HTTP on worker threads and reports each step twice: to the DownloadCallback
 * given at construction, and as broadcasts carrying progress or error actions. startDownload
 * reserves the url in the static progressCache under its lock and starts a DownloadJobRunnable,
 * which calls download and releases the url when it ends. download streams into a .tmp file beside
 * the target, checks the byte count and moves the file into place. Because progressCache is static
 * and shared by all instances, a given url runs at most once at a time across them.
 */
package com.galtenor.open;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class DownloadService extends ContextHelper {

    /**
     * Maps each url being downloaded to 0. Only the key's presence matters, and every access shown
     * is synchronized on the map itself.
     */
    static final Map progressCache = new HashMap();
    private Context appContext;
    /**
     * Called on the download thread, not the main thread; download calls it without a null check,
     * so it must be non-null.
     */
    private DownloadCallback callback;

    public DownloadService(DownloadCallback cb, Context ctx) {
        super(ctx);
        this.appContext = ctx;
        this.callback = cb;
    }

    // Broadcasts the current download progress.
    static void publishProgress(DownloadService service, int progress) {
        Log.d("DownloadService", "publishProgress entered progress:" + progress);
        Intent intent = new Intent("com.galtenor.open.download.progress");
        intent.putExtra("progress", progress);
        service.broadcast(intent);
    }

    // Broadcasts a download error message.
    static void publishError(DownloadService service, String error) {
        Intent intent = new Intent("com.galtenor.open.download.error");
        intent.putExtra("error", error);
        service.broadcast(intent);
    }

    /**
     * Downloads url into savePath + ".tmp" and renames it to savePath once the whole file is in.
     * Progress 100 follows the rename; too little space gives the error "space".
     */
    static void download(DownloadService service, String url, String savePath, String fileName,
                                   String md5, String packageName, String versionTag) {
        File tmp = new File(savePath + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            // Any final status other than 200 becomes an IOException, so the callback gets
            // ERROR_DOWNLOAD.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("http " + conn.getResponseCode());
            }
            // This is -1 when the server sends no length. In that case the space check passes and
            // progress stays 0 until the final 100.
            long length = conn.getContentLengthLong();
            File dir = tmp.getParentFile();
            dir.mkdirs();
            // Space is checked once, before writing. ERROR_SPACE returns early with nothing
            // written, and the finally still disconnects.
            if (length > dir.getUsableSpace()) {
                service.callback.onError(fileName, BGService.ERROR_SPACE);
                publishError(service, "space");
                return;
            }
            long done = 0;
            // Tracks the last percent reported, so the callback fires once per new whole percent.
            int last = 0;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    // State 3: DownloadTimeoutRunnable saw five minutes without progress.
                    if (DownloadComponentService.getState() == 3) {
                        throw new IOException("timeout");
                    }
                    out.write(buf, 0, n);
                    done += n;
                    // done * 100 is computed as a long, so large files do not overflow before the
                    // divide.
                    int progress = length > 0 ? (int) (done * 100 / length) : 0;
                    // Only rising values below 100 are sent, so 100 comes once, after the move.
                    // For example, with length 20000 and 8192-byte reads, 40 and 81 are sent and
                    // the final 100 is skipped here.
                    if (progress > last && progress < 100) {
                        last = progress;
                        service.callback.onProgress(fileName, progress);
                        publishProgress(service, progress);
                    }
                }
            } finally {
                // Closing in the finally releases the file before the length check and before any
                // delete in the catch.
                out.close();
                in.close();
            }
            // When the length is known, any byte count other than the promised one becomes a "cut
            // off" failure, and the .tmp file is deleted.
            if (length >= 0 && done != length) {
                throw new IOException("cut off");
            }
            moveFile(tmp, savePath);
            // renameTo's result is ignored, and the .tmp still existing is treated as the failure
            // sign.
            if (tmp.exists()) {
                throw new IOException("rename failed");
            }
            service.callback.onFinish(fileName);
            publishProgress(service, 100);
        } catch (IOException e) {
            Log.d("DownloadService", "download failed: " + e);
            tmp.delete();
            service.callback.onError(fileName, BGService.ERROR_DOWNLOAD);
            publishError(service, e.getMessage() == null ? "download failed" : e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Moves the finished file to the path name, replacing an older file there.
     */
    static void moveFile(File file, String name) {
        File target = new File(name);
        // The old file is deleted first because renameTo may refuse an existing target. If the
        // rename still fails, the caller sees the source file remaining.
        target.delete();
        file.renameTo(target);
    }

    /**
     * Starts the download an intent describes (extras url, path, md5, pkg, name, version) on its
     * own thread, unless the same url is already being downloaded.
     */
    public final void startDownload(Intent intent) {
        String url = intent.getStringExtra("url");
        synchronized (progressCache) {
            // A duplicate request is dropped with no callback and no broadcast.
            if (progressCache.containsKey(url)) {
                return;
            }
            // Reserving the url inside the lock, before the thread starts, stops two quick
            // requests for the same url from both starting.
            progressCache.put(url, 0);
        }
        // The url also serves as the cache key the runnable releases. Each request gets its own
        // new thread.
        new Thread(new DownloadJobRunnable(this, url, intent.getStringExtra("path"), intent.getStringExtra("name"),
                intent.getStringExtra("md5"), intent.getStringExtra("pkg"), intent.getStringExtra("version"), url)).start();
    }
}
