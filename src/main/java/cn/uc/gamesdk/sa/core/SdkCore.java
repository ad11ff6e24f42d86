/*
 * Runs commands once the SDK is initialised. Each action is routed to the plugin dispatcher that
 * PluginManager returns for it, and exit is reported to the listener given at construction.
 */
package cn.uc.gamesdk.sa.core;

import android.app.Activity;
import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.IDispatcher;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.gamesdk.sa.plugin.PluginManager;

/**
 * 初始化成功后的SDK核心：执行命令，退出时通知监听者。
 */
public class SdkCore {
    /** 退出通知的回调码。 */
    public static final int EXIT_NOTICE = 2;
    private final Activity activity;
    private final UCCallbackListener listener;

    public SdkCore(Activity activity, UCCallbackListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * data holds "action" and its "params"; the plugin that lists the action answers through listener.
     */
    @SuppressWarnings("unchecked")
    public void exec(Activity activity, Bundle data, Object listener) {
        // An action with no dispatcher is dropped: nothing calls the listener back.
        String action = data.getString("action");
        IDispatcher dispatcher = PluginManager.getInstance().getDispatcher(action);
        if (dispatcher != null) {
            // The cast checks only that the object is a UCCallbackListener. A wrong data type
            // shows up only when the plugin calls back.
            dispatcher.invoke(action, data.getBundle("params"), activity, (UCCallbackListener<Bundle>) listener);
        }
    }

    public boolean needsExitCallback() {
        return listener != null;
    }

    @SuppressWarnings("unchecked")
    public void notifyExit(Object data) {
        listener.callback(EXIT_NOTICE, data);
    }
}
