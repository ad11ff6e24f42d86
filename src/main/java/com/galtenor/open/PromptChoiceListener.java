package com.galtenor.open;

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

    @Override
    public native void onClick(DialogInterface dialog, int which);
}
