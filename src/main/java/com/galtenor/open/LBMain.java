package com.galtenor.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galtenor.kxqp.sdk.GameSdk;

import java.io.File;

/**
 * Connects a host Activity to the package's update flow. Call setActivity before any method that
 * uses activity, or a NullPointerException follows. Only the started and mStateSaved flags are
 * restored from a parcel.
 */
public class LBMain implements Parcelable {
    /**
     * Static, so every instance in the process shares one service binding until access$2100 clears
     * it.
     */
    private static ServiceConnection appServiceConnection = null;
    static IVersionCheckService boundService = null;
    public static final Object LOCK = new Object();
    static TaskInfo pendingTask = null;
    static TaskInfo pendingTaskAlt = null;
    /**
     * Parcelable requires this field, and unparcelling fails at runtime without it.
     */
    public static final Parcelable.Creator CREATOR = new LBMainCreator();

    private GameSdk gameSdk;
    private GameState gameState;
    Activity activity = null;
    private ProgressDialog progressDialog = null;
    private AlertDialog alertDialog = null;
    private final String logTag = "KXQP";
    boolean exitOnBack = false;
    private ProgressDialog loadingDialog = null;
    private Dialog exitDialog = null;
    Dialog promptDialog = null;
    private Dialog updateDialog = null;
    private Toast toast = null;
    private Dialog warningDialog = null;
    private Dialog downloadDialog = null;
    private Dialog retryDialog = null;
    private boolean started;
    private boolean stateSaved;
    private boolean finishRequested;
    private final VersionManager netManager = VersionManager.getInstance();
    private BroadcastReceiver networkReceiver = new MainReceiver(this);
    private BroadcastReceiver installReceiver = new InstallReceiver(this);
    private Thread workerThread = null;
    private boolean dialogShown = false;
    private TextView statusText = null;
    private ProgressBar progressBar = null;
    private int pollIntervalMs = 300;
    private int progressValue = 0;
    private int retryLimit = 30;
    private boolean exitPending = false;
    private boolean updateChecked = false;
    private boolean ready = false;
    private boolean downloadStarted = false;
    Handler handler = null;
    private final String separator = ";";
    private final Runnable checkRunnable = new LBMainCleanupRunnable(this);
    private final Runnable retryRunnable = new FinishActivityRunnable(this);
    private final Runnable exitRunnable = new LBMainNativeTask(this);

    protected LBMain(Parcel parcel) {
        // Both flags are reset first, so a null parcel gives a fresh instance with both false. A
        // missing bundle key also reads as false.
        started = false;
        stateSaved = false;
        finishRequested = false;
        if (parcel != null) {
            Bundle bundle = parcel.readBundle();
            started = bundle.getBoolean("started");
            stateSaved = bundle.getBoolean("mStateSaved");
            Log.d("KXQP", "restore from parcel started=" + started + ", mStateSaved=" + stateSaved);
        }
    }

    // Accessors used by the other classes of this package.

    static int access$600(LBMain main, int i) {
        // The assigned value is returned so callers can use the call like an assignment
        // expression.
        main.progressValue = i;
        return i;
    }

    static ProgressDialog access$700(LBMain main, ProgressDialog dialog) {
        main.loadingDialog = dialog;
        return dialog;
    }

    static SharedPreferences access$800(LBMain main, String name, int mode) {
        return main.getPreferences(name, mode);
    }

    SharedPreferences getPreferences(String name, int mode) {
        return activity.getSharedPreferences(name, mode);
    }

    static GameState access$900(LBMain main, GameState state) {
        main.gameState = state;
        return state;
    }

    static Object access$1100(LBMain main, String name) {
        return main.getSystemServiceNamed(name);
    }

    static String access$1200(LBMain main) {
        return main.activity.getPackageName();
    }

    private void notifyGameState(int sdkStatus) {
        gameSdk.notifyState(sdkStatus);
    }

    private void unregisterReceiverSafely(BroadcastReceiver receiver) {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so each call must follow a matching registerReceiverSafely.
        activity.unregisterReceiver(receiver);
    }

    private void registerReceiverSafely(BroadcastReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(receiver, filter);
    }

    // The native methods below are implemented in the bundled native library.
    private native void a(Intent intent);

    static void access$1300(LBMain main, Intent intent) {
        main.startActivityWithFlags(intent);
    }

    static native void access$1400(LBMain main, ProgressInfo info);

    static native void access$1500(LBMain main, ProgressInfo first, ProgressInfo second);

    static void access$1600(LBMain main, String key, boolean value) {
        main.a(key, value);
    }

    final native void startUpdate(String packageName, String apkName, String apkPath, String md5);

    private native void a(String key, boolean value);

    public static boolean handleBackKey(KeyEvent keyEvent) {
        // 4 is KeyEvent.KEYCODE_BACK. Every other key is ignored.
        if (keyEvent.getKeyCode() == 4) {
            Message msg = new Message();
            msg.what = 4;
            GameUtil.getInstance().postMessage(msg);
        }
        // Always false, so the key event is never consumed here.
        return false;
    }

    static boolean access$1700(LBMain main, String filePath, String md5, String version, String signature) {
        return main.b(filePath, md5, version, signature);
    }

    private View findViewOf(int id) {
        return activity.findViewById(id);
    }

    static String access$1800(String path) {
        return baseName(path);
    }

    private void sendBroadcastIntent(Intent intent) {
        activity.sendBroadcast(intent);
    }

    // Binds to the package's own version check service once.
    static void access$1900(LBMain main) {
        // Because the guard is on the static connection, repeat calls do nothing until access$2100
        // resets it. Flag 1 is BIND_AUTO_CREATE. setPackage keeps the intent inside this app, and
        // the application context lets the binding outlive the activity.
        if (appServiceConnection == null) {
            appServiceConnection = new ServiceConnectionListener(main);
            Intent intent = new Intent("com.galtenor.open.action.apkverchk");
            intent.setPackage(main.activity.getPackageName());
            main.activity.getApplicationContext().bindService(intent, appServiceConnection, 1);
        }
    }

    private native boolean b(String filePath, String md5, String version, String signature);

    private static String baseName(String path) {
        // "/sdcard/a/b.apk" gives "b.apk". With no slash, lastIndexOf is -1 and the whole string
        // is returned. A trailing slash gives "".
        return path.substring(path.lastIndexOf("/") + 1);
    }

    private void startServiceIntent(Intent intent) {
        activity.startService(intent);
    }

    static void access$2100(LBMain main) {
        // Both must be set. While boundService is still null nothing is unbound and the connection
        // is kept, so access$1900 will not bind again.
        if (appServiceConnection != null && boundService != null) {
            main.activity.getApplicationContext().unbindService(appServiceConnection);
            appServiceConnection = null;
            boundService = null;
        }
    }

    static ProgressDialog access$2200(LBMain main) {
        return main.loadingDialog;
    }

    protected static void logOnStop() {
        Log.d("KXQP", "onStop()");
    }

    private void startActivityWithFlags(Intent intent) {
        // 65536 is Intent.FLAG_ACTIVITY_NO_ANIMATION. Together with overridePendingTransition(0,
        // 0), which must come after startActivity, no transition animation plays.
        intent.addFlags(65536);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    private static void deleteFile(String path) {
        // The boolean result is ignored, so a missing file or a failed delete passes silently.
        new File(path).delete();
    }

    static Dialog access$2300(LBMain main) {
        return main.exitDialog;
    }

    private static native void e(String path);

    static VersionManager access$2400(LBMain main) {
        return main.netManager;
    }

    private native void f(String data);

    private native GameState g();

    private Object getSystemServiceNamed(String name) {
        return activity.getSystemService(name);
    }

    private native String h();

    static Resources access$2800(LBMain main) {
        return main.activity.getResources();
    }

    private String readMainActivityName() {
        String result = null;
        try {
            // 128 is PackageManager.GET_META_DATA, and without it metaData is null. Missing
            // meta-data or a missing key ends in null, either directly or through the caught
            // exception.
            Bundle bundle = activity.getPackageManager()
                    .getActivityInfo(activity.getComponentName(), 128)
                    .metaData;
            result = bundle.getString("mainActivity");
        } catch (Exception e) {
            Log.d("KXQP", "getMainActivityName e:" + e);
        }
        return result;
    }

    static void access$2900(LBMain main) {
        main.activity.finish();
    }

    static boolean access$3100(LBMain main) {
        return main.downloadStarted;
    }

    static GameState access$3200(LBMain main) {
        return main.gameState;
    }

    static void access$3300(LBMain main) {
        main.a((Intent) null);
    }

    static boolean access$3400(LBMain main) {
        // Always returns true.
        main.finishRequested = true;
        return true;
    }

    static TextView access$3500(LBMain main) {
        return main.statusText;
    }

    static ProgressBar access$3600(LBMain main) {
        return main.progressBar;
    }

    static Dialog access$3700(LBMain main) {
        // This only drops the reference; the dialog is not dismissed here.
        main.promptDialog = null;
        return null;
    }

    static String access$3800(LBMain main) {
        return main.h();
    }

    static int access$3900(LBMain main) {
        return main.retryLimit;
    }

    static boolean access$4000(LBMain main) {
        return main.dialogShown;
    }

    static int access$4100(LBMain main) {
        return main.progressValue;
    }

    protected final native void a();

    public final void setActivity(Activity activity) {
        this.activity = activity;
    }

    protected final native void a(Bundle state);

    public final void setHandler(Handler handler) {
        this.handler = handler;
        // GameUtil receives the same handler, so messages it posts, such as the back key message
        // from handleBackKey, arrive here.
        GameUtil.getInstance().setHandler(handler);
    }

    public final native void handleMessage(Message message);

    public final native void a(String event);

    protected final native void refresh();

    protected final native void handlePause();

    @Override
    public int describeContents() {
        // No file descriptors are written, so the value is 0.
        return 0;
    }

    protected final native void e();

    final native void handleCancel();

    @Override
    public native void writeToParcel(Parcel parcel, int flags);
}
