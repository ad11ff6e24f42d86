/*
 * Any command bumps the host's stored init count and answers 0 with "init N".
 */
package cn.uc.gamesdk.sa.plugin.init;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.IDispatcher;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;

/**
 * Stand-in for the maker's init plugin: "init" counts the inits of this host and answers 0.
 */
public class Dispatcher implements IDispatcher {
    @Override
    public void invoke(String command, Bundle params, Activity activity, UCCallbackListener<Bundle> callback) {
        android.content.SharedPreferences prefs = cn.uc.gamesdk.sa.plugin.root.Dispatcher.getContext()
                .getSharedPreferences("ucgamesdk_plugins", android.content.Context.MODE_PRIVATE);
        int inits = prefs.getInt("inits", 0) + 1;
        prefs.edit().putInt("inits", inits).commit();
        Bundle result = new Bundle();
        result.putString("data", "init " + inits);
        callback.callback(0, result);
    }
}
