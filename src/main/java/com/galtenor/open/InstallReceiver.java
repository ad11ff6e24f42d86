package com.galtenor.open;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds its LBMain so onReceive can reach the owner's dialogs and activity.
 */
final class InstallReceiver extends BroadcastReceiver {
    final LBMain owner;

    InstallReceiver(LBMain owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final native void onReceive(Context context, Intent intent);
}
