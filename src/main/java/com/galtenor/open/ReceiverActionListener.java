package com.galtenor.open;

import android.content.DialogInterface;

/**
 * Holds the action, package, version and file path of one prompt, captured when it was built, for
 * use by onClick.
 */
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

    @Override
    public final native void onClick(DialogInterface dialogInterface, int i);
}
