/*
 * Saves a check box's state as the gameUpdate flag in the private excl_lb_prompt preferences each
 * time it changes. This is the same store where ConfirmUpdateClickListener clears sdkUpdate.
 */
package com.galtenor.open;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

final class GameUpdateCheckListener implements CompoundButton.OnCheckedChangeListener {

    private final PromptActivity activity;

    GameUpdateCheckListener(PromptActivity pa) {
        this.activity = pa;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SharedPreferences prefs = activity.getSharedPreferences("excl_lb_prompt", Context.MODE_PRIVATE);
        // commit writes synchronously, on the thread that delivers the change.
        prefs.edit().putBoolean("gameUpdate", isChecked).commit();
    }
}
