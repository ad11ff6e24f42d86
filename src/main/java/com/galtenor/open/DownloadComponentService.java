/*
 * Keeps the state of the download and patch run and exposes the native methods of the applypatch
 * library, which loads when the class initializes. Native a, b and d do the actual work, and
 * static pass-through helpers let other classes in the package call them. Those helpers also read
 * and reset static state: the pending and cache maps, active keys, wake lock, pause and finish
 * flags, last error and wifi-only flag. Because that state is static, every instance sees the same
 * values. restartWatch and stopWatch run a five-minute timeout on timeoutHandler, fed by
 * BGService's download callbacks.
 */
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

public class DownloadComponentService extends ContextHelper {
    /**
     * Receives onStart, onProgress, onFinish and onError; BGService passes itself.
     */
    private DownloadCallback listener;
    private Context appContext;
    RemoteViews remoteViews;
    Notification notification;
    /**
     * incrementCounter post-increments it, and resetCounter sets it back to 0.
     */
    private int counter = 0;
    /**
     * 300000 ms is five minutes without a restartWatch call before timeoutTask runs.
     */
    private final int timeoutMs = 300000;
    private Handler timeoutHandler = new DownloadServiceHandler(this);
    private final Runnable timeoutTask = new DownloadTimeoutRunnable(this);

    private static boolean sdkReady;
    private static final Map pendingMap;
    private static final Map cacheMap;
    private static final HashSet activeKeys;
    private static PowerManager.WakeLock wakeLock;
    private static String currentUrl;
    /**
     * Download state shared by all instances: 1 idle, 2 while watched, 3 timed out.
     */
    private static int state;
    private static boolean paused;
    private static boolean finishing;
    /**
     * Stays at -1 until something records an error.
     */
    private static int lastError;
    private static boolean wifiOnly;

    public DownloadComponentService(DownloadCallback callback, Context context) {
        super(context);
        appContext = context;
        listener = callback;
    }

    // Accessors used by the helper classes of this package.
    static DownloadCallback getListener(DownloadComponentService service) {
        return service.listener;
    }

    private void startDownload(int taskId, int downloadType, String url, boolean enableProgress) {
        // Forwards to the native method with no headers.
        a(taskId, downloadType, url, enableProgress, null);
    }

    private native void a(int downloadType, int action, Intent intent);
    private native void a(int downloadType, int action, String url, boolean enableProgress, Map headers);

    static void access$700(DownloadComponentService service, int downloadType, int action, Intent intent) {
        service.a(downloadType, action, intent);
    }

    static void startDownload(DownloadComponentService service, int action, String url, boolean enableProgress,
            Map headers) {
        // The first native argument is fixed at 2; callers choose only the action, URL, progress
        // flag and headers.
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

    static boolean setWifiOnly(boolean value) {
        DownloadComponentService.wifiOnly = value;
        return value;
    }

    static Map getPendingMap() {
        return pendingMap;
    }

    private native void b(String key, String value);

    static boolean checkFlag(int flags) {
        // Tests bit 4 of flags: 6 (binary 110) gives true, while 3 (binary 011) gives false.
        return isFlagSet(flags);
    }

    static boolean isMobileConnected(DownloadComponentService service) {
        return service.isMobileConnected();
    }

    static int getLastError() {
        return lastError;
    }

    static Context getContext(DownloadComponentService service) {
        return service.appContext;
    }

    private static boolean isFlagSet(int flags) { return (flags & 4) != 0; }

    static int incrementCounter(DownloadComponentService service) {
        // Returns the old value; with counter at 0 the call returns 0 and leaves 1.
        return service.counter++;
    }

    private native void d(int code);

    static boolean isSdkReady() {
        return sdkReady;
    }

    static int getState() {
        return state;
    }

    static int getCounter(DownloadComponentService service) {
        return service.counter;
    }

    static Runnable getTimeoutTask(DownloadComponentService service) {
        return service.timeoutTask;
    }

    static void releaseWakeLock() {
        // The lock is released and dropped only while held; a lock that is not held keeps its
        // reference.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    static Handler getTimeoutHandler(DownloadComponentService service) {
        return service.timeoutHandler;
    }

    static boolean clearSdkReady() {
        sdkReady = false;
        return false;
    }

    static HashSet getActiveKeys() {
        return activeKeys;
    }

    static native void access$2700(DownloadComponentService service);

    static void access$2800(DownloadComponentService service) {
        // Calls native d with code 6.
        service.d(6);
    }

    static boolean isPaused() {
        return paused;
    }

    static long getNextTimeOpen(DownloadComponentService service) {
        // Reads the long "NextTimeOpen" from the "excl_lb_soUpdate" preferences through
        // ContextHelper.getPrefs, with -1 when the entry is missing.
        return service.getPrefs("excl_lb_soUpdate", Context.MODE_PRIVATE).getLong("NextTimeOpen", -1L);
    }

    static boolean isFinishing() {
        return finishing;
    }

    static int resetCounter(DownloadComponentService service) {
        service.counter = 0;
        return 0;
    }

    static boolean clearFinishing() {
        finishing = false;
        return false;
    }

    static boolean clearPaused() {
        paused = false;
        return false;
    }

    static Map getCacheMap() {
        return cacheMap;
    }

    private boolean isMobileConnected() {
        // Returns true only when an active network is connected and is of mobile type; Wi-Fi, no
        // network, or any exception gives false.
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemServiceByName("connectivity");
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                return info.getType() == ConnectivityManager.TYPE_MOBILE;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    static {
        // Static initializers run in textual order, so the library loads before the static fields
        // are set in the later block.
        System.loadLibrary("applypatch");
    }

    private native void o();

    private native String p();

    /**
     * (Re)starts the five-minute watch over the running download.
     */
    public final void restartWatch() {
        state = 2;
        // Removing before posting leaves at most one pending timeout. Progress at 0 min and again
        // at 4 min moves the deadline from 5 to 9 min.
        timeoutHandler.removeCallbacks(timeoutTask);
        timeoutHandler.postDelayed(timeoutTask, timeoutMs);
    }

    /**
     * Stops the watch and records the download state (1 idle, 3 timed out).
     */
    final void stopWatch(int state) {
        DownloadComponentService.state = state;
        // Once removed, no timeout stays pending, so timeoutTask does not fire for this run.
        timeoutHandler.removeCallbacks(timeoutTask);
    }

    public final native void a(Intent intent);

    public native boolean upgradeByPatch(String source, String patch, String target, String md5, String version, int size);

    static {
        // Runs after the loadLibrary block and gives the shared static state its starting values.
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
