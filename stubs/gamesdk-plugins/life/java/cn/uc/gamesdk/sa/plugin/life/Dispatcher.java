package cn.uc.gamesdk.sa.plugin.life;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.IDispatcher;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;

/**
 * Stand-in for the maker's plugin that follows the game's lifecycle: each "lifeCycle" state and each
 * "unplug" is recorded in files/ucgamesdk/life.log.
 */
public class Dispatcher implements IDispatcher {
    @Override
    public void invoke(String command, Bundle params, Activity activity, UCCallbackListener<Bundle> callback) {
        cn.uc.gamesdk.sa.plugin.root.Dispatcher.append("life.log",
                "unplug".equals(command) ? command : command + " " + params.getInt("life_state"));
    }
}
