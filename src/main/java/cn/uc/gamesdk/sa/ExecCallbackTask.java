/*
 * Runs on the main thread after UCGameSdk.exec posts it, passing the host activity, the action
 * bundle and the type 1 callback to SdkCore.exec.
 */
package cn.uc.gamesdk.sa;

import android.os.Bundle;

/* package */class ExecCallbackTask implements Runnable {
    final ExecCallback callback;
    final Bundle data;

    ExecCallbackTask(ExecCallback callback, Bundle data) {
        this.callback = callback;
        this.data = data;
    }

    @Override
    public void run() {
        UCGameSdk.sdkCore.exec(this.callback.activity, data, UCGameSdk.callbacks.get(1));
    }
}
