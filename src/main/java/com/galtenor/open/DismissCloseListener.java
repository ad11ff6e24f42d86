/*
 * Dialog button that closes its dialog and finishes the owner's activity; the forced-update offer
 * uses it to quit.
 */
package com.galtenor.open;

import android.content.DialogInterface;

final class DismissCloseListener implements DialogInterface.OnClickListener {
    final LBMain owner;

    DismissCloseListener(LBMain owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        owner.activity.finish();
    }
}
