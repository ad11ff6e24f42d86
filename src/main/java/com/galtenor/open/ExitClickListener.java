/*
 * Dialog button that finishes the owner's activity; the server-error and no-network dialogs use it
 * to quit.
 */
package com.galtenor.open;

import android.content.DialogInterface;

final class ExitClickListener implements DialogInterface.OnClickListener {
    final LBMain owner;

    ExitClickListener(LBMain owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        owner.activity.finish();
    }
}
