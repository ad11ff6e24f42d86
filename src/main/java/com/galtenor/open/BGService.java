/*
 * Runs the background update work as an Android service that can be both started and bound.
 * onCreate loads the version config, starts a worker HandlerThread behind BGServiceHandler, builds
 * the two download helpers, registers a connectivity receiver and schedules a timer task. Each
 * non-null start intent is stored in lastIntent and queued to the worker as message 1, with the
 * start id in arg1. The download callbacks drive DownloadComponentService's timeout watch and
 * redraw one progress notification. Static fields shared with the package's helper classes record
 * whether work is still outstanding, and onDestroy tears down what onCreate set up.
 */
package com.galtenor.open;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.galtenor.kxqp.sdk.GameSdk;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

public class BGService extends Service implements DownloadCallback {
    /**
     * hasPendingWork treats any value above zero as outstanding work.
     */
    private static int pendingCount = 0;
    /**
     * Holds the domain-check threads from onCheckStart until onCheckEnd, so a non-empty set also
     * means outstanding work.
     */
    private static Set activeTasks = new HashSet();
    public static int state = 1;
    /**
     * Static, so it is shared across service instances; helpers set it through setRunning, and
     * onCheckEnd clears it.
     */
    private static boolean running = false;
    private int retryCount = 0;
    private BGServiceHandler workHandler;
    private Looper looper;
    private ConnectivityManager connectivityManager;
    private ServiceBroadcastReceiver receiver;
    private Timer timer;
    private Context context;
    private DownloadComponentService downloadService;
    private DownloadService downloadLoader;
    private GameSdk sdk;
    private boolean stopping = false;
    private IBinder binder = new BinderStub(this);
    /**
     * Created while the service object is constructed, so it posts to the thread that constructs
     * it, which for a service is the main thread.
     */
    private Handler mainHandler = new Handler();
    /**
     * Static, so the last start intent outlives the service instance that received it.
     */
    private static Intent lastIntent;
    /**
     * The domain check runs at start and then every 30 minutes while a network is connected.
     */
    static final long CHECK_PERIOD = 30 * 60 * 1000L;
    static final int NOTE_ID = 1;
    /**
     * onError codes: too little space for the download, or any other failure.
     */
    static final int ERROR_SPACE = 1;
    static final int ERROR_DOWNLOAD = 2;

    // Accessors used by the helper classes of this package.
    static ConnectivityManager getConnectivityManager(BGService service) {
        return service.connectivityManager;
    }

    /**
     * Returns the timer it stores so onCreate can chain the schedule call.
     */
    static Timer setTimer(BGService service, Timer timer) {
        service.timer = timer;
        return timer;
    }

    private native void a(int what, int arg1);

    /**
     * onStart(this) runs first, which restarts the five-minute watch and shows the connecting
     * status before the work is even queued. The intent travels as the message object, and the
     * handler runs it on the worker looper, off the main thread.
     */
    private void postMessage(int what, int arg1, Intent intent) {
        onStart(this);
        Log.d("BGService", "handleMsg msg=" + what);
        Message message = workHandler.obtainMessage(what, intent);
        message.arg1 = arg1;
        message.arg2 = 0;
        workHandler.sendMessage(message);
    }

    public static boolean hasPendingWork() {
        // For example, pendingCount 0 with one check thread still in activeTasks gives true.
        return pendingCount > 0 || !activeTasks.isEmpty();
    }

    static boolean setRunning(boolean value) {
        BGService.running = value;
        return value;
    }

    static boolean isRunning() {
        return running;
    }

    static boolean clearStopping(BGService service) {
        service.stopping = false;
        // Always returns false, the value just stored, so a caller can use the call inside an
        // expression.
        return false;
    }

    static Intent getLastIntent() {
        return lastIntent;
    }

    static DownloadComponentService getDownloadService(BGService service) {
        return service.downloadService;
    }

    static DownloadService getDownloadLoader(BGService service) {
        return service.downloadLoader;
    }

    /**
     * Each call starts a separate DomainCheckThread.
     */
    static void startDomainCheck(BGService service) {
        new DomainCheckThread(service).start();
    }

    static Timer getTimer(BGService service) {
        return service.timer;
    }

    static Context getContext(BGService service) {
        return service.context;
    }

    static Handler getMainHandler(BGService service) {
        return service.mainHandler;
    }

    // Each callback restarts or stops the five-minute watch and shows the state in the notification;
    // DownloadService sends the matching broadcasts.
    @Override
    public final void onStart(Object task) {
        downloadService.restartWatch();
        showNote(R$string.lebian_dl_status_connecting, 0);
    }

    @Override
    public final void onProgress(Object task, int progress) {
        downloadService.restartWatch();
        showNote(R$string.lebian_dl_status_downloading, progress);
    }

    @Override
    public final void onFinish(Object task) {
        downloadService.stopWatch(1);
        showNote(R$string.lebian_dl_status_downloaded, 100);
    }

    @Override
    public final void onError(Object task, int code) {
        downloadService.stopWatch(1);
        // Only ERROR_SPACE selects the low-space text; ERROR_DOWNLOAD or any other code shows the
        // generic failure text.
        showNote(code == ERROR_SPACE ? R$string.lebian_dl_space_not_enough : R$string.lebian_ds_error_dload_failed, 0);
    }

    private void showNote(int status, int progress) {
        // A new RemoteViews is built on every call. The bar's maximum is 100, so progress is a
        // percentage: onProgress with 42 fills the bar to 42 of 100 and formats 42 into the
        // progress text.
        RemoteViews views = new RemoteViews(getPackageName(), R$layout.lebian_download_notification);
        views.setTextViewText(R$id.lebian_note_down_tv, getString(R$string.lebian_downloading_new_ver));
        views.setTextViewText(R$id.lebian_note_down_type, getString(status));
        views.setTextViewText(R$id.lebian_note_progress_text, getString(R$string.lebian_download_progress, progress));
        views.setProgressBar(R$id.lebian_note_progress_bar, 100, progress, false);
        // The views and notification are kept on downloadService so it can reach the last shown
        // state.
        downloadService.remoteViews = views;
        downloadService.notification = new Notification.Builder(this, "lebian").setSmallIcon(R$drawable.icon)
                .setCustomContentView(views).build();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTE_ID, downloadService.notification);
    }

    // The domain check thread counts as active work while it runs.
    final void onCheckStart(Thread check) {
        activeTasks.add(check);
    }

    final void onCheckEnd(Thread check) {
        activeTasks.remove(check);
        // Ending a check also clears the shared running flag.
        running = false;
    }

    @Override
    public IBinder onBind(Intent intent) { return binder; }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // The domain check's fetchRemote needs the config (its server setting) loaded.
        VersionManager.getInstance().loadEntries(context);
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // The worker thread's looper is kept so onDestroy can quit it.
        HandlerThread thread = new HandlerThread("BGService");
        thread.start();
        looper = thread.getLooper();
        workHandler = new BGServiceHandler(this, looper);
        // Both helpers get this service as their callback and as their context.
        downloadService = new DownloadComponentService(this, this);
        downloadLoader = new DownloadService(this, this);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                new NotificationChannel("lebian", getString(R$string.lebian_app_name), NotificationManager.IMPORTANCE_LOW));
        receiver = new ServiceBroadcastReceiver();
        // The back-reference is set before registering, so a broadcast that arrives immediately
        // can already reach the service.
        receiver.service = this;
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // A delay of 0 makes the first run happen at once on the Timer's own thread, followed by
        // one run every CHECK_PERIOD.
        setTimer(this, new Timer()).schedule(new BGServiceTimerTask(this), 0, CHECK_PERIOD);
    }

    @Override
    public void onDestroy() {
        Log.e("BGService", "onDestroy###");
        // The receiver is nulled after unregistering, so a second onDestroy does not unregister it
        // twice.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        // Quitting the looper discards any messages still queued for the worker.
        looper.quit();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onRebind(Intent intent) { super.onRebind(intent); }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            lastIntent = intent;
            // A null intent is skipped, so neither lastIntent nor the queue changes.
            postMessage(1, startId, intent);
        }
        // With START_NOT_STICKY, a killed service is not recreated until another start command
        // arrives.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) { return super.onUnbind(intent); }
}
