/*
 * The contract for a plugin Activity driven by ActivityProxy: attach hands it the host and the
 * proxy, and then the host's callbacks are forwarded to it.
 */
package cn.uc.gamesdk.sa.iface.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.uc.gamesdk.sa.activity.ActivityProxy;

/**
 * 插件Activity的实现，由ActivityProxy绑定到宿主Activity并转发其回调。
 */
public interface PluginImpl {
    void attach(Activity host, ActivityProxy proxy);

    void onCreate(Bundle savedInstanceState);

    /**
     * The key methods return true when the plugin consumed the event, and ProxyActivity then skips
     * its own handling.
     */
    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean onKeyUp(int keyCode, KeyEvent event);

    boolean dispatchKeyEvent(KeyEvent event);

    void onConfigurationChanged(Configuration newConfig);

    void onNewIntent(Intent intent);

    void onResume();

    void onPause();

    void onDestroy();
}
