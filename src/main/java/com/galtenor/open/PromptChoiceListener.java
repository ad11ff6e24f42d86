package com.galtenor.open;

import android.content.Context;
import android.content.DialogInterface;

final class PromptChoiceListener implements DialogInterface.OnClickListener {

    private final PromptActivity activity;
    private final boolean remember;
    private final ConfigEntry request;

    PromptChoiceListener(PromptActivity pa, boolean isPermanent, ConfigEntry entry) {
        this.activity = pa;
        this.remember = isPermanent;
        this.request = entry;
    }

    /**
     * A permanent prompt is remembered as answered (under its name in excl_lb_prompt); the work
     * behind the choice runs on PromptThread.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (remember) {
            activity.getSharedPreferences("excl_lb_prompt", Context.MODE_PRIVATE).edit().putBoolean(request.name, true).commit();
        }
        new PromptThread(activity, request).start();
    }
}
