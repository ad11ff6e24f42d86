/*
 * Appends the level, tag, method, message and any exception text to sdk.log.
 */
package cn.uc.gamesdk.sa.plugin.log;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.IDispatcher;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;

/**
 * Stand-in for the maker's log plugin: "log" lines go to files/ucgamesdk/sdk.log.
 */
public class Dispatcher implements IDispatcher {
    @Override
    public void invoke(String command, Bundle params, Activity activity, UCCallbackListener<Bundle> callback) {
        String line = params.getInt("level") + " " + params.getString("tag") + " " + params.getString("method") + ": "
                + params.getString("msg");
        cn.uc.gamesdk.sa.plugin.root.Dispatcher.append("sdk.log",
                params.containsKey("exception") ? line + "\n" + params.getString("exception") : line);
    }
}
