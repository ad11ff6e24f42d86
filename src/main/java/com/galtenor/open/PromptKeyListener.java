package com.galtenor.open;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class PromptKeyListener implements DialogInterface.OnKeyListener {

    private final PromptActivity activity;

    PromptKeyListener(PromptActivity pa) {
        this.activity = pa;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes only the search key; every other key, back included, falls through to the dialog.
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
