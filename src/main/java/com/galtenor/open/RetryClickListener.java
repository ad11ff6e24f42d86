/*
 * Retry button of the server-error and no-network dialogs: closes the dialog and posts message 21
 * after 50 ms, which handleMessage answers with refresh.
 */
package com.galtenor.open;

import android.content.DialogInterface;
import android.os.Message;

final class RetryClickListener implements DialogInterface.OnClickListener {
    final LBMain owner;

    RetryClickListener(LBMain owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        Message msg = owner.handler.obtainMessage();
        msg.what = 21;
        owner.handler.sendMessageDelayed(msg, 50L);
    }
}
