/*
 * Dialog button that closes its dialog, then either finishes the owner's activity when choice is
 * "1", or for any other choice posts message 21 after 50 ms so LBMain runs the check again.
 */
package com.galtenor.open;

import android.content.DialogInterface;
import android.os.Message;

final class PromptClickListener implements DialogInterface.OnClickListener {
    final LBMain owner;
    final String choice;

    PromptClickListener(LBMain owner, String choice) {
        this.owner = owner;
        this.choice = choice;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        if (choice.equals("1")) {
            owner.activity.finish();
        } else {
            Message msg = owner.handler.obtainMessage();
            msg.what = 21;
            owner.handler.sendMessageDelayed(msg, 50L);
        }
    }
}
