package com.galtenor.open;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.PowerManager;
import android.widget.RemoteViews;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Download helper. Most of its state is static, so it is shared by every instance in the process.
 */
public class DownloadComponentService extends ContextHelper {
    private DownloadCallback listener;
    private Context context2;
    RemoteViews remoteViews;
    Notification notification;
    private int counter = 0;
    /**
     * 300000 ms, which is 5 minutes.
     */
    private final int timeoutMs = 300000;
    private Handler timeoutHandler = new DownloadServiceHandler(this);
    private final Runnable timeoutTask = new DownloadRunnable(this);

    private static boolean sdkReady;
    private static final Map pendingMap;
    private static final Map cacheMap;
    private static final HashSet activeKeys;
    private static PowerManager.WakeLock wakeLock;
    private static String currentUrl;
    private static int state;
    private static boolean paused;
    private static boolean finishing;
    private static int lastError;
    private static boolean wifiOnly;

    public DownloadComponentService(DownloadCallback callback, Context context) {
        super(context);
        context2 = context;
        listener = callback;
    }

    // Accessors used by the helper classes of this package.
    static DownloadCallback access$600(DownloadComponentService service) {
        return service.listener;
    }

    /**
     * Starts a download with no extra headers.
     */
    private void startDownload(int taskId, int downloadType, String url, boolean enableProgress) {
        a(taskId, downloadType, url, enableProgress, null);
    }

    private native void a(int downloadType, int action, Intent intent);
    private native void a(int downloadType, int action, String url, boolean enableProgress, Map headers);

    static void access$700(DownloadComponentService service, int downloadType, int action, Intent intent) {
        service.a(downloadType, action, intent);
    }

    static void access$800(DownloadComponentService service, int action, String url, boolean enableProgress,
            Map headers) {
        // The first argument is fixed to 2 for this entry point.
        service.a(2, action, url, enableProgress, headers);
    }

    static void access$900(DownloadComponentService service, String url, int downloadType, String dirPath,
            String fileName, String name, int param, Intent intent) {
        service.a(url, downloadType, dirPath, fileName, name, param, intent);
    }

    static void access$1000(DownloadComponentService service, String key, String value) {
        service.b(key, value);
    }

    static native void access$1100(DownloadComponentService service, String first, String second, String third,
            String fourth, String fifth, boolean flag, String sixth, String seventh, int param, Intent intent);

    private native void a(String url, int downloadType, String dirPath, String fileName, String name, int param, Intent intent);
    static native void a(String path, String param);

    static boolean access$1200(boolean value) {
        DownloadComponentService.wifiOnly = value;
        return value;
    }

    static Map access$1300() {
        return pendingMap;
    }

    private native void b(String key, String value);

    static boolean access$1400(int flags) {
        return isFlagSet(flags);
    }

    static boolean access$1500(DownloadComponentService service) {
        return service.isMobileConnected();
    }

    static int access$1600() {
        return lastError;
    }

    static Context access$1700(DownloadComponentService service) {
        return service.context2;
    }

    /**
     * Tests only the bit with value 4. For example, flags 6 gives true and flags 3 gives false.
     */
    private static boolean isFlagSet(int flags) { return (flags & 4) != 0; }

    static int access$1800(DownloadComponentService service) {
        // Returns the value before the increment. A counter of 0 returns 0 and leaves 1.
        return service.counter++;
    }

    private native void d(int code);

    static boolean access$1900() {
        return sdkReady;
    }

    static int access$2000() {
        return state;
    }

    static int access$2100(DownloadComponentService service) {
        return service.counter;
    }

    static Runnable access$2200(DownloadComponentService service) {
        return service.timeoutTask;
    }

    static void access$2300() {
        // Releases only a lock that is held, because release() on a lock that is not held throws.
        // The reference is then dropped so it is not released twice.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    static Handler access$2400(DownloadComponentService service) {
        return service.timeoutHandler;
    }

    static boolean access$2500() {
        sdkReady = false;
        return false;
    }

    static HashSet access$2600() {
        return activeKeys;
    }

    static native void access$2700(DownloadComponentService service);

    static void access$2800(DownloadComponentService service) {
        service.d(6);
    }

    static boolean access$2900() {
        return paused;
    }

    static long access$3000(DownloadComponentService service) {
        // Returns -1 when "NextTimeOpen" has never been stored.
        return service.getPrefs("excl_lb_soUpdate", 0).getLong("NextTimeOpen", -1L);
    }

    static boolean access$3100() {
        return finishing;
    }

    static int access$3200(DownloadComponentService service) {
        service.counter = 0;
        return 0;
    }

    static boolean access$3300() {
        finishing = false;
        return false;
    }

    static boolean access$3400() {
        paused = false;
        return false;
    }

    static Map access$3500() {
        return cacheMap;
    }

    /**
     * True only for a connected active network of mobile type. A missing network, Wi-Fi, or any
     * exception while querying gives false.
     */
    private boolean isMobileConnected() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemServiceByName("connectivity");
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                int type = info.getType();
                return type == ConnectivityManager.TYPE_MOBILE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    static {
        // Runs at class initialization, before any native method here can be called. A failed load
        // makes initialization of this class fail.
        System.loadLibrary("applypatch");
    }

    private native void o();

    private native String p();

    public final native void a();

    final native void a(int state);

    public final native void a(Intent intent);

    public native boolean upgradeByPatch(String source, String patch, String target, String md5, String version, int size);

    static {
        // Static blocks run in textual order, so these defaults are set after the library load.
        // lastError stays -1 until some error is recorded.
        sdkReady = false;
        pendingMap = new HashMap();
        cacheMap = new HashMap();
        activeKeys = new HashSet();
        wakeLock = null;
        currentUrl = null;
        state = 1;
        paused = false;
        finishing = false;
        lastError = -1;
        wifiOnly = false;
    }
}
