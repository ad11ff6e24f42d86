/*
 * Dialog button listener that dismisses the dialog and then calls the owner's handleCancel on the
 * clicking thread.
 */
package com.galtenor.open;

import android.content.DialogInterface;

final class DismissPromptListener implements DialogInterface.OnClickListener {

    private final LBMain owner;

    DismissPromptListener(LBMain main) {
        this.owner = main;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.handleCancel();
    }
}
