/*
 * Watches package added and replaced broadcasts, which LBMain registers it for, and reacts only to
 * this app's own package. It then shows a dialog with the new version name: OK goes to
 * ReceiverActionListener, Cancel to ReceiverCancelListener.
 */
package com.galtenor.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class InstallReceiver extends BroadcastReceiver {
    final LBMain owner;

    InstallReceiver(LBMain owner) {
        super();
        this.owner = owner;
    }

    /**
     * This app's package added or replaced: offer to start the new version. The file path is the
     * one LBMain handed to the installer.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        Activity activity = owner.activity;
        // The scheme-specific part of a package: URI is the package name; with no data pkg is
        // null, the equals test fails and nothing happens.
        String pkg = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
        if (!activity.getPackageName().equals(pkg)) {
            return;
        }
        String version = null;
        try {
            version = activity.getPackageManager().getPackageInfo(pkg, 0).versionName;
        } catch (Exception e) {
            // The version only labels the dialog.
        }
        // Path that message 6 handed to the installer; null when none was recorded, and then the
        // OK button deletes nothing.
        String path = LBMain.pendingTaskAlt == null ? null : (String) LBMain.pendingTaskAlt.obj;
        // When known, the version follows the thanks text after a space.
        new AlertDialog.Builder(activity).setTitle(R$string.lebian_hint)
                .setMessage(activity.getString(R$string.lebian_thanks_for_upgrade) + (version == null ? "" : " " + version))
                .setPositiveButton(R$string.lebian_button_ok, new ReceiverActionListener(this, intent.getAction(), pkg, version, path))
                .setNegativeButton(R$string.lebian_button_cancel, new ReceiverCancelListener(this))
                .show();
    }
}
