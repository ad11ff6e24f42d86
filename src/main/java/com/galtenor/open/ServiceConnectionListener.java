/*
 * Keeps LBMain's static boundService in step with the binding. It is set from the binder when the
 * service connects and cleared to null when the service disconnects.
 */
package com.galtenor.open;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

final class ServiceConnectionListener implements ServiceConnection {

    private final LBMain owner;

    ServiceConnectionListener(LBMain main) {
        this.owner = main;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        LBMain.boundService = BinderWrapper.asInterface(service);
        Log.d("KXQP", "onServiceConnected: ids = " + LBMain.boundService);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d("KXQP", "onServiceDisconnected: ids = " + LBMain.boundService);
        // Callers must handle null after a disconnect; if the service comes back,
        // onServiceConnected sets the field again.
        LBMain.boundService = null;
    }
}
