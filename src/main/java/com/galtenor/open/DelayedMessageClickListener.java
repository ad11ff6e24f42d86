/*
 * Closes the dialog and posts message 21 to the owner's handler.
 */
package com.galtenor.open;

import android.content.DialogInterface;
import android.os.Message;

final class DelayedMessageClickListener implements DialogInterface.OnClickListener {

    private final LBMain owner;

    DelayedMessageClickListener(LBMain main) {
        this.owner = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Message msg = owner.handler.obtainMessage();
        msg.what = 21;
        // Message 21 is handled on the handler's looper no sooner than 50 ms after the click.
        owner.handler.sendMessageDelayed(msg, 50L);
    }
}
