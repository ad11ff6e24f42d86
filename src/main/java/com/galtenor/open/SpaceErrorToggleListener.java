package com.galtenor.open;

import android.widget.CompoundButton;

final class SpaceErrorToggleListener implements CompoundButton.OnCheckedChangeListener {
    final LBMain owner;

    SpaceErrorToggleListener(LBMain owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Mode 0 is MODE_PRIVATE. commit writes synchronously on the calling thread. The
        // "excl_lb_prompt" file is shared with SdkUpdateToggleListener.
        LBMain.getPreferences(owner, "excl_lb_prompt", 0)
                .edit().putBoolean("spaceError", isChecked).commit();
    }
}
