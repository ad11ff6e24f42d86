/*
 * The single command entry of a plugin. SdkCore passes it a command name, params, an Activity and
 * a listener, and Logger passes null for the last two.
 */
package cn.uc.gamesdk.sa.iface;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;

/**
 * 插件的命令入口：每个插件包下的Dispatcher类实现它。
 */
public interface IDispatcher {
    void invoke(String command, Bundle params, Activity activity, UCCallbackListener<Bundle> callback);
}
