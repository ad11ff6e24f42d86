/*
 * Check box listener of the optional update offer: stores its state as "sdkUpdate" in the
 * "excl_lb_prompt" preferences, written at once with commit. While true, handleMessage skips
 * optional offers and starts the game.
 */
package com.galtenor.open;

import android.content.Context;
import android.widget.CompoundButton;

final class SdkUpdateToggleListener implements CompoundButton.OnCheckedChangeListener {
    final LBMain owner;

    SdkUpdateToggleListener(LBMain owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        LBMain.getPreferences(owner, "excl_lb_prompt", Context.MODE_PRIVATE)
                .edit().putBoolean("sdkUpdate", isChecked).commit();
    }
}
