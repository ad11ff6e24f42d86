/*
 * Plugin activity driven through its ActivityProxy host. attach must come first, since onCreate
 * uses both host and proxy to build the title view from the pay_title.txt asset. After that, each
 * lifecycle callback appends its name to that view's tag.
 */
package cn.uc.gamesdk.sa.plugin.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import cn.uc.gamesdk.sa.activity.ActivityProxy;
import cn.uc.gamesdk.sa.iface.activity.PluginImpl;

/**
 * Stand-in for the maker's pay plugin activity: shows its title from the plugin's own assets on
 * the host activity, finishes it on the back key, and keeps the events it got in its text's tag.
 */
public class PayActivity implements PluginImpl {
    private Activity host;
    private ActivityProxy proxy;
    private TextView title;

    @Override
    public void attach(Activity host, ActivityProxy proxy) {
        this.host = host;
        this.proxy = proxy;
    }

    private void event(String name) {
        title.setTag(title.getTag() + " " + name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        title = new TextView(host);
        try {
            title.setText(new java.util.Scanner(proxy.getAssets().open("pay_title.txt"), "UTF-8").nextLine());
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        title.setTag("create" + (savedInstanceState == null ? "" : ":" + savedInstanceState.getString("order_id")));
        host.setContentView(title);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            host.finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        event("config");
    }

    @Override
    public void onNewIntent(Intent intent) {
        event("intent:" + intent.getStringExtra("order_id"));
    }

    @Override
    public void onResume() {
        event("resume");
    }

    @Override
    public void onPause() {
        event("pause");
    }

    @Override
    public void onDestroy() {
        event("destroy");
    }
}
