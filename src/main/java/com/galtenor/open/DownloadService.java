package com.galtenor.open;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public final class DownloadService extends ContextHelper {

    /**
     * Static, so one map is shared by every DownloadService in the process.
     */
    private static final Map progressCache = new HashMap();
    private Context appContext;
    private DownloadCallback callback;

    public DownloadService(DownloadCallback cb, Context ctx) {
        super(ctx);
        this.appContext = ctx;
        this.callback = cb;
    }

    // Broadcasts the current download progress.
    static void publishProgress(DownloadService service, int progress) {
        Log.d("DownloadService", "publishProgress entered progress:" + progress);
        // Receivers must listen for this exact action and read the int extra progress.
        Intent intent = new Intent("com.galtenor.open.download.progress");
        intent.putExtra("progress", progress);
        service.broadcast(intent);
    }

    // Broadcasts a download error message.
    static void publishError(DownloadService service, String error) {
        // Error text goes out under extra error with its own action; unlike progress, nothing is
        // logged.
        Intent intent = new Intent("com.galtenor.open.download.error");
        intent.putExtra("error", error);
        service.broadcast(intent);
    }

    static native void access$1000(DownloadService service, String url, String savePath, String fileName,
                                   String md5, String packageName, String versionTag);

    static native void access$1100(File file, String name);

    public final native void a(Intent intent);
}
