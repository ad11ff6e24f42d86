/*
 * Dialog button that closes its dialog and finishes the owner's activity; the exit dialog uses it
 * to confirm leaving.
 */
package com.galtenor.open;

import android.content.DialogInterface;

final class DismissExitListener implements DialogInterface.OnClickListener {
    final LBMain owner;

    DismissExitListener(LBMain owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        owner.activity.finish();
    }
}
