/*
 * Close button of a prompt: it dismisses the dialog and finishes the activity. When built with the
 * flag set, it then also calls onPromptFinished.
 */
package com.galtenor.open;

import android.content.DialogInterface;

final class PromptCloseListener implements DialogInterface.OnClickListener {

    private final PromptActivity activity;
    private final boolean finishAfter;

    PromptCloseListener(PromptActivity pa, boolean finish) {
        this.activity = pa;
        this.finishAfter = finish;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
        // finish only schedules the activity's end, so onPromptFinished still runs on the same
        // activity object.
        if (finishAfter) {
            activity.onPromptFinished();
        }
    }
}
