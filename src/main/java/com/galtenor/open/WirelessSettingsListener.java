package com.galtenor.open;

import android.content.DialogInterface;
import android.content.Intent;

final class WirelessSettingsListener implements DialogInterface.OnClickListener {
    final LBMain owner;

    WirelessSettingsListener(LBMain owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Intent intent = new Intent("android.settings.WIRELESS_SETTINGS");
        // setFlags replaces all flags, so it must run before startActivityWithFlags, which adds
        // FLAG_ACTIVITY_NO_ANIMATION on top of it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LBMain.startActivityWithFlags(owner, intent);
        // Finishes only after the settings screen has been launched.
        owner.activity.finish();
    }
}
