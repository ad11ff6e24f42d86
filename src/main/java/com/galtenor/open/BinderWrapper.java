package com.galtenor.open;

import android.os.IBinder;

/**
 * Turns the binder a connection receives into the service interface.
 */
final class BinderWrapper {
    static IVersionCheckService asInterface(IBinder binder) {
        return binder instanceof IVersionCheckService ? (IVersionCheckService) binder : null;
    }
}
