package com.galtenor.open;

import android.content.Context;
import android.widget.CompoundButton;

final class SpaceErrorToggleListener implements CompoundButton.OnCheckedChangeListener {
    final LBMain owner;

    SpaceErrorToggleListener(LBMain owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // commit writes synchronously on the calling thread. The "excl_lb_prompt" file is shared
        // with SdkUpdateToggleListener.
        LBMain.getPreferences(owner, "excl_lb_prompt", Context.MODE_PRIVATE)
                .edit().putBoolean("spaceError", isChecked).commit();
    }
}
