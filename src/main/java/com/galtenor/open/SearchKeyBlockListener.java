/*
 * Key listener that returns true only for the search key, consuming it, and false for every other
 * key so those keep their default handling.
 */
package com.galtenor.open;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class SearchKeyBlockListener implements DialogInterface.OnKeyListener {
    final LBMain owner;

    SearchKeyBlockListener(LBMain owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
