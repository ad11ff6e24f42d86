/*
 * Runs the start-up screen ahead of a game: shows a loading layout, runs a version check off the
 * UI thread, and then starts the game, offers a download, or reports network or server trouble.
 * Check results and other events reach handleMessage as numbered messages, which builds the
 * matching dialog; the dialog listeners and receivers call back through the static accessors,
 * handleEvent, refresh and handleCancel. The host must call setActivity and setHandler before
 * handleCreate, and handleDestroy undoes its registrations. Static fields outlive one instance, so
 * a recreated activity can pick up a running check or a shown dialog.
 */
package com.galtenor.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Formatter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galtenor.kxqp.sdk.GameSdk;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class LBMain implements Parcelable {
    /**
     * Static, so every instance in the process shares one service binding until
     * unbindVersionCheckService clears it.
     */
    private static ServiceConnection appServiceConnection = null;
    /**
     * Static like the connection it belongs to; unbindVersionCheckService sets both back to null
     * together.
     */
    static IVersionCheckService boundService = null;
    public static final Object LOCK = new Object();
    /**
     * Last message 2, 3 or 5 received; each leaves a dialog up, so handleCreate of a recreated
     * instance replays it. startGame and startUpdate clear it once the user has moved past the
     * offer.
     */
    static TaskInfo pendingTask = null;
    /**
     * Message 6 with the downloaded file's path in obj; kept so the "install" event and
     * InstallReceiver can still reach the file. startGame clears it.
     */
    static TaskInfo pendingTaskAlt = null;
    /**
     * Parcelable requires this public static CREATOR field; the framework uses it to rebuild
     * instances from the parcel writeToParcel produced.
     */
    public static final Parcelable.Creator CREATOR = new LBMainCreator();

    private GameSdk gameSdk;
    private GameState gameState;
    /**
     * Null until setActivity; handleCreate and every dialog or context call read it.
     */
    Activity activity = null;
    private ProgressDialog progressDialog = null;
    private AlertDialog alertDialog = null;
    private final String logTag = "KXQP";
    /**
     * Set by message 2 to whether the update is forced; the exit dialog's back key and the upgrade
     * dialog's Cancel finish the activity only while it is true.
     */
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
    private final VersionManager versionManager = VersionManager.getInstance();
    private BroadcastReceiver networkReceiver = new MainReceiver(this);
    private BroadcastReceiver installReceiver = new InstallReceiver(this);
    /**
     * The check thread refresh last started; static, so handleCreate of a recreated instance can
     * tell that a check is still under way.
     */
    static Thread workerThread = null;
    /**
     * True only after message 5, while the no-network dialog is up; MainReceiver checks it to run
     * the check again once connectivity returns.
     */
    private boolean dialogShown = false;
    private TextView statusText = null;
    private ProgressBar progressBar = null;
    private int pollIntervalMs = 300;
    private int progressValue = 0;
    private int retryLimit = 30;
    private boolean exitPending = false;
    private boolean updateChecked = false;
    /**
     * Set once message 6 has opened the installer; from then on the "onResume" event offers the
     * install again.
     */
    private boolean ready = false;
    private boolean downloadStarted = false;
    /**
     * Receives the start-up messages; refresh and the pendingTask replay in handleCreate post to
     * it, so setHandler must come first.
     */
    Handler handler = null;
    private final String separator = ";";
    private final Runnable checkRunnable = new LBMainCleanupRunnable(this);
    /**
     * Posted by startGame, so the activity finishes after the current message, once the game
     * activity has been launched.
     */
    private final Runnable finishRunnable = new FinishActivityRunnable(this);
    private final Runnable exitRunnable = new LBMainNativeTask(this);

    /**
     * With a parcel, reads the two flags back from the Bundle keys writeToParcel used; with null,
     * both stay false as for a fresh start.
     */
    protected LBMain(Parcel parcel) {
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

    static int setProgressValue(LBMain main, int progress) {
        main.progressValue = progress;
        return progress;
    }

    static ProgressDialog setLoadingDialog(LBMain main, ProgressDialog dialog) {
        main.loadingDialog = dialog;
        return dialog;
    }

    /**
     * Each name is one preference file of the app; "excl_lb_prompt" holds the don't-ask-again
     * flags gameUpdate, prompt, sdkUpdate and spaceError.
     */
    static SharedPreferences getPreferences(LBMain main, String name, int mode) {
        return main.getPreferences(name, mode);
    }

    SharedPreferences getPreferences(String name, int mode) {
        return activity.getSharedPreferences(name, mode);
    }

    static GameState setGameState(LBMain main, GameState state) {
        main.gameState = state;
        return state;
    }

    static Object getSystemServiceNamed(LBMain main, String name) {
        return main.getSystemServiceNamed(name);
    }

    static String getPackageName(LBMain main) {
        return main.activity.getPackageName();
    }

    /**
     * gameSdk is created in handleCreate, so this works only after start-up.
     */
    private void notifyGameState(int sdkStatus) {
        gameSdk.notifyState(sdkStatus);
    }

    private void unregisterReceiver(BroadcastReceiver receiver) {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so each call must follow a matching registerReceiver.
        activity.unregisterReceiver(receiver);
    }

    private void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(receiver, filter);
    }

    /**
     * Starts the game: the given intent, or with null the activity the mainActivity meta-data
     * names. The game gets the state of the check first; a prompt entry of the config is shown
     * over it unless the user asked not to see prompts again; KXQP then finishes.
     */
    private void startGame(Intent intent) {
        // With no intent given, the target class is the mainActivity meta-data value.
        if (intent == null) {
            intent = new Intent();
            intent.setClassName(activity, readMainActivityName());
        }
        // Clearing both keeps a later recreated instance from replaying an offer or an install
        // that the game start has left behind.
        pendingTask = null;
        pendingTaskAlt = null;
        // Example: if message 1 carried a null GameState, or no check answered, the SDK hears
        // NO_UPDATE.
        notifyGameState(gameState == null ? GameState.NO_UPDATE : gameState.status);
        startActivityWithFlags(intent);
        ConfigEntry prompt = versionManager.getEntry("prompt");
        SharedPreferences prefs = getPreferences("excl_lb_prompt", Context.MODE_PRIVATE);
        // Either flag being true in excl_lb_prompt suppresses the prompt; it is started after the
        // game so it opens over it.
        if (prompt != null && !prefs.getBoolean("gameUpdate", false) && !prefs.getBoolean("prompt", false)) {
            activity.startActivity(new Intent(activity, PromptActivity.class).putExtra("name", "prompt"));
        }
        handler.post(finishRunnable);
    }

    static void startActivityWithFlags(LBMain main, Intent intent) {
        main.startActivityWithFlags(intent);
    }

    /**
     * Changes views, so it must run on the UI thread; startUpdate and MainReceiver's broadcasts,
     * which arrive on the main thread, call it there.
     */
    static void showProgress(LBMain main, ProgressInfo info) {
        setProgressValue(main, info.progress);
        main.progressBar.setProgress(info.progress);
        main.statusText.setText(info.text);
    }

    static native void access$1500(LBMain main, ProgressInfo first, ProgressInfo second);

    static void access$1600(LBMain main, String key, boolean value) {
        main.a(key, value);
    }

    /**
     * Hands the offered file to BGService for download; progress and errors come back as
     * broadcasts to MainReceiver.
     */
    final void startUpdate(String packageName, String apkName, String apkPath, String md5) {
        // pendingTask is dropped so a recreated instance shows the download progress rather than
        // the offer dialog again.
        downloadStarted = true;
        pendingTask = null;
        // The download goes to apkPath, so its folder is created first; mkdirs leaves an existing
        // folder alone.
        new File(apkPath).getParentFile().mkdirs();
        showProgress(this, new ProgressInfo(0, activity.getString(R$string.lebian_downloading_new_ver)));
        // BGService is started with the download action; the extras carry URL, target path,
        // expected md5, package and file name.
        Intent intent = new Intent(activity, BGService.class).setAction("com.galtenor.open.action.download");
        intent.putExtra("url", getUpdateUrl());
        intent.putExtra("path", apkPath);
        intent.putExtra("md5", md5);
        intent.putExtra("pkg", packageName);
        intent.putExtra("name", apkName);
        startServiceIntent(intent);
    }

    /**
     * Where a file offered by the server is downloaded to.
     */
    static String downloadPath(LBMain main, String name) {
        // Example: name "game.apk" gives the files dir plus "/lebian/download/game.apk".
        return new File(main.activity.getFilesDir(), "lebian/download/" + name).getPath();
    }

    private native void a(String key, boolean value);

    /**
     * Back becomes message 4, posted through GameUtil; handleMessage answers 4 with the exit
     * dialog. Returns false for every key, so the caller never sees it consumed.
     */
    public static boolean handleBackKey(KeyEvent keyEvent) {
        // Every other key is ignored.
        if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Message msg = new Message();
            msg.what = 4;
            GameUtil.getInstance().postMessage(msg);
        }
        return false;
    }

    static boolean checkMd5(LBMain main, String filePath, String md5, String version, String signature) {
        return main.checkMd5(filePath, md5, version, signature);
    }

    private View findViewOf(int id) {
        return activity.findViewById(id);
    }

    static String getBaseName(String path) {
        return baseName(path);
    }

    private void sendBroadcastIntent(Intent intent) {
        activity.sendBroadcast(intent);
    }

    // Binds to the package's own version check service once.
    static void bindVersionCheckService(LBMain main) {
        // Because the guard is on the static connection, repeat calls do nothing until
        // unbindVersionCheckService resets it. setPackage keeps the intent inside this app, and the
        // application context lets the binding outlive the activity.
        if (appServiceConnection == null) {
            appServiceConnection = new ServiceConnectionListener(main);
            Intent intent = new Intent("com.galtenor.open.action.apkverchk");
            intent.setPackage(main.activity.getPackageName());
            main.activity.getApplicationContext().bindService(intent, appServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * True when the file's md5 is the expected one (hex, any case).
     */
    private boolean checkMd5(String filePath, String md5, String version, String signature) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(filePath);
            byte[] buf = new byte[8192];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                digest.update(buf, 0, n);
            }
            in.close();
            // BigInteger with signum 1 reads the digest as positive, and %032x pads it to 32 hex
            // digits; without padding, a digest whose first byte is 0x0a would print 31 digits and
            // never match.
            String hex = String.format("%032x", new BigInteger(1, digest.digest()));
            Log.d("KXQP", "md5 of " + filePath + " for version " + version + ": " + hex);
            // A null md5 compares unequal, giving false.
            return hex.equalsIgnoreCase(md5);
        } catch (Exception e) {
            // A missing file, a read error or no MD5 provider all end here as a false result.
            Log.d("KXQP", "md5 e:" + e);
            return false;
        }
    }

    private static String baseName(String path) {
        // Example: "/a/b/c.apk" gives "c.apk"; with no slash lastIndexOf is -1, so the whole
        // string is returned.
        return path.substring(path.lastIndexOf("/") + 1);
    }

    private void startServiceIntent(Intent intent) {
        activity.startService(intent);
    }

    static void unbindVersionCheckService(LBMain main) {
        // Unbinds whether or not the service has connected yet, so the next bindVersionCheckService
        // binds again.
        if (appServiceConnection != null) {
            main.activity.getApplicationContext().unbindService(appServiceConnection);
            appServiceConnection = null;
            boundService = null;
        }
    }

    static ProgressDialog getLoadingDialog(LBMain main) {
        return main.loadingDialog;
    }

    protected static void logOnStop() {
        Log.d("KXQP", "onStop()");
    }

    private void startActivityWithFlags(Intent intent) {
        // Together with overridePendingTransition(0, 0), which must come after startActivity, no
        // transition animation plays.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    private static void deleteFile(String path) {
        new File(path).delete();
    }

    static Dialog getExitDialog(LBMain main) {
        return main.exitDialog;
    }

    private static native void e(String path);

    static VersionManager getVersionManager(LBMain main) {
        return main.versionManager;
    }

    private native void f(String data);

    private native GameState g();

    private Object getSystemServiceNamed(String name) {
        return activity.getSystemService(name);
    }

    /**
     * The URL of the file the server's update entry offers.
     */
    private String getUpdateUrl() {
        return gameState.update.get("url");
    }

    static Resources getResources(LBMain main) {
        return main.activity.getResources();
    }

    private String readMainActivityName() {
        String result = null;
        try {
            // Without GET_META_DATA, metaData is null. Missing meta-data or a missing key ends in
            // null, either directly or through the caught exception.
            Bundle bundle = activity.getPackageManager()
                    .getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA)
                    .metaData;
            result = bundle.getString("mainActivity");
        } catch (Exception e) {
            Log.d("KXQP", "getMainActivityName e:" + e);
        }
        return result;
    }

    static void finishActivity(LBMain main) {
        main.activity.finish();
    }

    static boolean isDownloadStarted(LBMain main) {
        return main.downloadStarted;
    }

    static GameState getGameState(LBMain main) {
        return main.gameState;
    }

    static void startGame(LBMain main) {
        main.startGame((Intent) null);
    }

    static boolean requestFinish(LBMain main) {
        main.finishRequested = true;
        return true;
    }

    static TextView getStatusText(LBMain main) {
        return main.statusText;
    }

    static ProgressBar getProgressBar(LBMain main) {
        return main.progressBar;
    }

    static Dialog clearPromptDialog(LBMain main) {
        main.promptDialog = null;
        return null;
    }

    static String getUpdateUrl(LBMain main) {
        return main.getUpdateUrl();
    }

    static int getRetryLimit(LBMain main) {
        return main.retryLimit;
    }

    static boolean isDialogShown(LBMain main) {
        return main.dialogShown;
    }

    static int getProgressValue(LBMain main) {
        return main.progressValue;
    }

    /**
     * Start-up: the loading screen, the receivers, the version check service, then the check.
     * An instance restored from saved state does not check again: the check already running
     * posts its answer through GameUtil's handler, and a dialog already shown is shown again.
     * Restored in a new process, where no check ran and no answer waits, it checks again.
     */
    protected final void handleCreate() {
        // A new SDK object per creation; notifyGameState uses it.
        gameSdk = new GameSdk();
        activity.setContentView(R$layout.lebian_main);
        // The lebian_main layout must hold these ids as a TextView and a ProgressBar, or the casts
        // throw ClassCastException.
        statusText = (TextView) findViewOf(R$id.lebian_text_status);
        progressBar = (ProgressBar) findViewOf(R$id.lebian_progressBar);
        statusText.setText(R$string.lebian_loading);
        GameUtil.getInstance().setContext(activity.getApplicationContext());
        // One receiver takes connectivity changes and the download progress and error broadcasts,
        // which MainReceiver turns into screen updates and message 7.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("com.galtenor.open.download.progress");
        filter.addAction("com.galtenor.open.download.error");
        registerReceiver(networkReceiver, filter);
        IntentFilter install = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        install.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI, and a filter without a data scheme matches no
        // intent that has data.
        install.addDataScheme("package");
        registerReceiver(installReceiver, install);
        bindVersionCheckService(this);
        // Cases: a fresh instance, or a restored one with neither a pending message nor a thread,
        // runs the check; restored with pendingTask set replays it; restored with only
        // workerThread set waits for the running check.
        if (!started || pendingTask == null && workerThread == null) {
            started = true;
            refresh();
        } else if (pendingTask != null) {
            // Sent through the handler so the replay goes through handleMessage as the original
            // did.
            handler.sendMessage(handler.obtainMessage(pendingTask.what, pendingTask.obj));
        }
        // Cleared once start-up is done; handleSaveState sets it again at the next save.
        stateSaved = false;
    }

    public final void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Saves this instance, as the Parcelable it is, into the activity's state.
     */
    protected final void handleSaveState(Bundle state) {
        stateSaved = true;
        state.putParcelable("LBMain", this);
    }

    public final void setHandler(Handler handler) {
        this.handler = handler;
        // GameUtil gets the same handler.
        GameUtil.getInstance().setHandler(handler);
    }

    /**
     * Messages of the start-up flow (on the exit dialog, back quits only while a forced update is
     * offered; an offer or space error the user asked not to see again goes on to the game): 1 no
     * update, 2 update offered (obj GameState), 3 server gave no answer, 4 back key, 5 no network,
     * 6 file ready to install (obj path), 7 update failed (arg1 the reason's string id), 21 check
     * again.
     */
    public final void handleMessage(Message message) {
        Log.d("KXQP", "handleMessage what=" + message.what);
        // Only 1 and 2 carry a GameState; other messages keep the last one.
        if (message.what == 1 || message.what == 2) {
            gameState = (GameState) message.obj;
        }
        // 2, 3 and 5 each leave a dialog up, so they are remembered for handleCreate to replay
        // after recreation.
        if (message.what == 2 || message.what == 3 || message.what == 5) {
            pendingTask = new TaskInfo(message.what, message.obj);
        }
        // Back (4) leaves the flag as it was, so the network dialog still counts as shown while
        // the exit dialog covers it; every other message sets it to whether it is 5.
        if (message.what != 4) {
            dialogShown = message.what == 5;
        }
        // Not cancelable, so back and touches outside don't close these dialogs, and the key
        // listener swallows search.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(false)
                .setOnKeyListener(new SearchKeyBlockListener(this));
        switch (message.what) {
            case 1:
                startGame((Intent) null);
                break;
            case 2:
                boolean forced = gameState.status == GameState.FORCED_UPDATE;
                // An optional update with sdkUpdate checked goes straight to the game; a forced
                // one is always offered.
                if (!forced && getPreferences("excl_lb_prompt", Context.MODE_PRIVATE).getBoolean("sdkUpdate", false)) {
                    startGame((Intent) null);
                    break;
                }
                exitOnBack = forced;
                ConfigEntry update = gameState.update;
                String name = update.get("file");
                // size must be a decimal byte count; Long.parseLong throws NumberFormatException
                // on a missing or non-numeric value. Example: "1048576" is shown as one megabyte
                // in the device's format.
                String size = Formatter.formatFileSize(activity, Long.parseLong(update.get("size")));
                // The message shows vername and the formatted size; the download button carries
                // package, file name, download path and md5.
                builder.setTitle(R$string.lebian_update_available)
                        .setMessage(activity.getString(forced ? R$string.lebian_update_available_force_update_hint_size
                                : R$string.lebian_update_available_update_hint_size, update.get("vername"), size))
                        .setPositiveButton(R$string.lebian_download_now, new ConfirmUpdateClickListener(this,
                                getPackageName(this), name, downloadPath(this, name), update.get("md5")));
                // A forced update offers only quitting; an optional one offers later plus a
                // don't-ask-again box that stores sdkUpdate.
                if (forced) {
                    builder.setNegativeButton(R$string.lebian_quit_game, new DismissCloseListener(this));
                } else {
                    builder.setNegativeButton(R$string.lebian_download_later, new DismissPromptListener(this))
                            .setView(noPromptBox(activity, new SdkUpdateToggleListener(this)));
                }
                statusText.setText(R$string.lebian_update_available);
                updateDialog = builder.show();
                break;
            case 3:
                statusText.setText(R$string.lebian_err_connect_to_server);
                // Kept in alertDialog so refresh can close it when the user retries.
                alertDialog = builder.setTitle(R$string.lebian_error).setMessage(R$string.lebian_err_connect_to_server)
                        .setPositiveButton(R$string.lebian_internet_access_warning_yes, new RetryClickListener(this))
                        .setNegativeButton(R$string.lebian_quit_game, new ExitClickListener(this)).show();
                break;
            case 4:
                // Built on a fresh builder, so unlike the others this dialog stays cancelable; its
                // negative button has no listener and just closes it.
                exitDialog = new AlertDialog.Builder(activity).setTitle(R$string.lebian_exit_dialog_titile)
                        .setMessage(R$string.lebian_exit_dialog_titile2)
                        .setPositiveButton(R$string.lebian_exit_dialog_yes, new DismissExitListener(this))
                        .setNegativeButton(R$string.lebian_exit_dialog_no, null)
                        .setOnKeyListener(exitOnBack ? new BackKeyExitListener(this, true)
                                : new SearchKeyBlockListener(this)).show();
                break;
            case 5:
                statusText.setText(R$string.lebian_dl_status_no_network);
                // Three ways out: the system wireless settings, a retry through message 21, or
                // quitting.
                alertDialog = builder.setTitle(R$string.lebian_network_error).setMessage(R$string.lebian_enable_internet_access)
                        .setPositiveButton(R$string.lebian_enable_now, new WirelessSettingsListener(this))
                        .setNeutralButton(R$string.lebian_internet_access_warning_yes, new RetryClickListener(this))
                        .setNegativeButton(R$string.lebian_quit_game, new ExitClickListener(this)).show();
                break;
            case 6:
                // Kept so the "install" event and InstallReceiver can reach the file after the
                // installer has opened.
                pendingTaskAlt = new TaskInfo(6, message.obj);
                ready = true;
                statusText.setText(R$string.lebian_download_complete);
                Intent view = new Intent(Intent.ACTION_VIEW);
                // The package-archive MIME type sends the view intent to the installer; NEW_TASK
                // lets it start in its own task.
                view.setDataAndType(Uri.fromFile(new File((String) message.obj)), "application/vnd.android.package-archive");
                view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivityWithFlags(view);
                break;
            case 7:
                // arg1 is a string resource id, as MainReceiver sets it; only the space error can
                // be silenced.
                boolean space = message.arg1 == R$string.lebian_dl_space_not_enough;
                if (space && getPreferences("excl_lb_prompt", Context.MODE_PRIVATE).getBoolean("spaceError", false)) {
                    // Silenced: a forced update quits, anything else starts the game.
                    handleCancel();
                    break;
                } else if (space) {
                    builder.setView(noPromptBox(activity, new SpaceErrorToggleListener(this)));
                }
                // Shows the reason's text, a newline, then the retry question; retrying sends the
                // "download" event.
                statusText.setText(message.arg1);
                retryDialog = builder.setTitle(R$string.lebian_Download_Error)
                        .setMessage(activity.getString(message.arg1) + "\n" + activity.getString(R$string.lebian_do_you_want_to_retry))
                        .setPositiveButton(R$string.lebian_internet_access_warning_yes, new ActionClickListener(this, "download"))
                        .setNegativeButton(R$string.lebian_button_cancel, new DismissRetryListener(this)).show();
                break;
            case 21:
                refresh();
                break;
        }
    }

    /**
     * The "don't ask again" check box of a dialog.
     */
    static CheckBox noPromptBox(Context context, CompoundButton.OnCheckedChangeListener listener) {
        CheckBox box = new CheckBox(context);
        box.setText(R$string.lebian_next_no_prompt);
        box.setOnCheckedChangeListener(listener);
        return box;
    }

    /**
     * Events from listeners and KXQP: "download" fetches the offered file again, "install" starts
     * its install again, "onResume" after an install was started asks to install again.
     */
    public final void handleEvent(String event) {
        Log.d("KXQP", "event " + event);
        if (event.equals("download")) {
            // Needs the GameState from message 2; it fetches the same file to the same path again.
            String name = gameState.update.get("file");
            startUpdate(activity.getPackageName(), name, downloadPath(this, name), gameState.update.get("md5"));
        } else if (event.equals("install") && pendingTaskAlt != null) {
            // Calls handleMessage directly, so the installer opens at once with the saved path.
            handleMessage(handler.obtainMessage(6, pendingTaskAlt.obj));
        } else if (event.equals("onResume") && ready) {
            // Once an install has started, each "onResume" event asks again; installing repeats
            // message 6.
            downloadDialog = new AlertDialog.Builder(activity).setCancelable(false)
                    .setMessage(R$string.lebian_download_complete_install_now)
                    .setPositiveButton(R$string.lebian_install_yes, new ActionClickListener(this, "install"))
                    .setNegativeButton(R$string.lebian_install_next_time, new DismissPromptListener(this)).show();
        }
    }

    /**
     * Checks again: the network or error dialog closes; with no network the network dialog
     * (message 5) comes back, else the version check runs off the UI thread.
     */
    protected final void refresh() {
        // Reset so a connectivity broadcast during this check does not start a second one through
        // MainReceiver.
        dialogShown = false;
        // Only alertDialog, the server-error or no-network dialog, is closed here.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        statusText.setText(R$string.lebian_dl_status_connecting);
        // Message 5 is queued, so it is handled after the current message instead of inside it.
        if (!GameUtil.isNetworkConnected(activity)) {
            handler.sendEmptyMessage(5);
        } else {
            // Stored in the static field before it starts, so a recreated instance sees the check
            // is under way.
            workerThread = new LBMainCheckThread(this);
            workerThread.start();
        }
    }

    protected final void handlePause() {
        Log.d("KXQP", "onPause()");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Teardown when KXQP is destroyed: dialogs, receivers and the service binding.
     */
    protected final void handleDestroy() {
        Dialog[] dialogs = {alertDialog, updateDialog, exitDialog, retryDialog, downloadDialog};
        for (Dialog dialog : dialogs) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        unregisterReceiver(networkReceiver);
        unregisterReceiver(installReceiver);
        // Clears the static binding, so the next instance binds again.
        unbindVersionCheckService(this);
    }

    /**
     * A dialog declined: a forced update quits, anything else goes on to the game.
     */
    final void handleCancel() {
        // gameState is null when no check answered, and that counts as not forced.
        if (gameState != null && gameState.status == GameState.FORCED_UPDATE) {
            activity.finish();
        } else {
            startGame((Intent) null);
        }
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only the two flags are written, in a Bundle under the keys the Parcel constructor reads.
        Bundle bundle = new Bundle();
        bundle.putBoolean("started", started);
        bundle.putBoolean("mStateSaved", stateSaved);
        parcel.writeBundle(bundle);
    }
}
