/*
 * OK button of InstallReceiver's upgrade dialog: deletes the installed download, launches the app
 * through its launcher intent, and finishes the current activity.
 */
package com.galtenor.open;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;

final class ReceiverActionListener implements DialogInterface.OnClickListener {
    final InstallReceiver receiver;
    final String actionName;
    final String packageName;
    final String versionName;
    final String filePath;

    ReceiverActionListener(InstallReceiver receiver, String actionName,
                           String packageName, String versionName, String filePath) {
        this.receiver = receiver;
        this.actionName = actionName;
        this.packageName = packageName;
        this.versionName = versionName;
        this.filePath = filePath;
    }

    /**
     * Drops the installed download and starts the new version from its launcher entry.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        // Null when message 6 never recorded a file; then there is nothing to remove.
        if (filePath != null) {
            new File(filePath).delete();
        }
        Activity activity = receiver.owner.activity;
        // getLaunchIntentForPackage returns null when the package has no launcher activity; then
        // nothing is launched.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launch != null) {
            // NEW_TASK lets the launch start a task, and CLEAR_TOP closes activities above an
            // existing instance of the target.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(launch);
        }
        // Runs whether or not a launch took place.
        activity.finish();
    }
}
