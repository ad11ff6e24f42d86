/*
 * Dialog button that closes its dialog and passes a fixed event name to LBMain.handleEvent, which
 * acts on "download" and "install" and ignores other names.
 */
package com.galtenor.open;

import android.content.DialogInterface;

final class ActionClickListener implements DialogInterface.OnClickListener {
    final LBMain owner;
    final String action;

    ActionClickListener(LBMain owner, String action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        owner.handleEvent(action);
    }
}
