package cn.uc.gamesdk.sa;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;

/* package */class ExecCallback implements UCCallbackListener {

    final UCGameSdk sdk;
    final Activity activity;
    final UCCallbackListener listener;

    ExecCallback(UCGameSdk sdk, Activity activity, UCCallbackListener listener) {
        this.sdk = sdk;
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void callback(int callbackCode,Object data) {
        // Any non-Bundle data throws ClassCastException here, before handleResult runs. Null
        // passes through as null.
        this.handleResult(callbackCode, (Bundle) data);
    }

    public void handleResult(int callbackCode,Bundle params) {
        // The plugin's answer is its "data" string.
        if (listener != null) {
            listener.callback(callbackCode, params == null ? null : params.getString("data"));
        }
    }

}
