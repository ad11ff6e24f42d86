/*
 * Key listener for LBMain's exit dialog: built with exitOnBack true, a back key finishes the
 * owner's activity; with false it does nothing.
 */
package com.galtenor.open;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyExitListener implements DialogInterface.OnKeyListener {
    final LBMain owner;
    final boolean exitOnBack;

    BackKeyExitListener(LBMain owner, boolean exitOnBack) {
        this.owner = owner;
        this.exitOnBack = exitOnBack;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK && exitOnBack) {
            owner.activity.finish();
        }
        // Returns false for every key, so the dialog's own key handling still runs, even after
        // finish.
        return false;
    }
}
