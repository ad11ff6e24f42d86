package com.galtenor.open;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import java.util.Timer;

final class ServiceBroadcastReceiver extends BroadcastReceiver {

    /**
     * Not assigned in this class; package-visible so another class can set it.
     */
    BGService service;

    /**
     * On a network change the check timer is dropped; a connected network gets a new one that
     * checks at once.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Timer old = BGService.getTimer(service);
        if (old != null) {
            old.cancel();
        }
        NetworkInfo info = BGService.getConnectivityManager(service).getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            BGService.setTimer(service, new Timer()).schedule(new BGServiceTimerTask(service), 0, BGService.CHECK_PERIOD);
        } else {
            BGService.setTimer(service, null);
        }
    }
}
