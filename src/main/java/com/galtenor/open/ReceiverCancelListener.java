/*
 * Cancel button of the upgrade dialog: closes it, and finishes the activity only while LBMain's
 * exitOnBack is set, which message 2 does for a forced update.
 */
package com.galtenor.open;

import android.content.DialogInterface;

final class ReceiverCancelListener implements DialogInterface.OnClickListener {
    final InstallReceiver receiver;

    ReceiverCancelListener(InstallReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        if (receiver.owner.exitOnBack) receiver.owner.activity.finish();
    }
}
