package com.galtenor.open;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds its LBMain so onReceive can act on it.
 */
final class MainReceiver extends BroadcastReceiver {
    final LBMain owner;

    MainReceiver(LBMain owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final native void onReceive(Context context, Intent intent);
}
