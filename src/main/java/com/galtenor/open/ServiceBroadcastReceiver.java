package com.galtenor.open;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ServiceBroadcastReceiver extends BroadcastReceiver {

    /**
     * Not assigned in this class; package-visible so another class can set it.
     */
    BGService service;

    @Override
    public native void onReceive(Context context, Intent intent);
}
