/*
 * Dialog key listener that calls the owner's handleCancel on the back key, but only when it was
 * built with the flag set.
 */
package com.galtenor.open;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {

    private final LBMain owner;
    private final boolean enabled;

    BackKeyListener(LBMain main, boolean flag) {
        this.owner = main;
        this.enabled = flag;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // No key action is checked, so a press and its release each call handleCancel.
        if (keyCode == KeyEvent.KEYCODE_BACK && enabled) {
            owner.handleCancel();
        }
        // Returning false leaves the key to the dialog's own handling.
        return false;
    }
}
