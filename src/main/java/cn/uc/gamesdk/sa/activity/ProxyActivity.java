/*
 * Runs a plugin Activity inside this Activity. onCreate builds an ActivityProxy, has it load the
 * class named by the EXTRA_CLASS_NAME extra, and then forwards the create call. The lifecycle,
 * new-intent and configuration callbacks are forwarded after the superclass call, and key events
 * are offered to the plugin first. The class loader, resources, assets and theme come from the
 * proxy whenever it returns them. Until then, or whenever the proxy returns null, the Activity's
 * own are used.
 */
package cn.uc.gamesdk.sa.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * 插件Activity的宿主：由intent的extra EXTRA_CLASS_NAME给出插件Activity的全类名，
 * 通过ActivityProxy加载并转发回调；插件未处理的事件按Activity自身的行为处理。
 */
public class ProxyActivity extends Activity {

	public static final String EXTRA_CLASS_NAME = "className";

	private ActivityProxy proxy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// loadPlugin runs before proxy.onCreate so that the named class is loaded before the
		// create callback is forwarded to it.
		proxy = new ActivityProxy(this);
		proxy.loadPlugin(getIntent().getStringExtra(EXTRA_CLASS_NAME));
		proxy.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		proxy.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		proxy.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		proxy.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		proxy.onNewIntent(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A true from the plugin means it consumed the key. Only a false falls through to the
		// default Activity handling.
		return proxy.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return proxy.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return proxy.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		proxy.onConfigurationChanged(newConfig);
	}

	@Override
	public ClassLoader getClassLoader() {
		// The null check on proxy covers calls made during super.onCreate, before the proxy field
		// is assigned.
		return proxy == null || proxy.getClassLoader() == null ? super.getClassLoader() : proxy.getClassLoader();
	}

	@Override
	public Resources getResources() {
		return proxy == null || proxy.getPluginResources() == null ? super.getResources() : proxy.getPluginResources();
	}

	@Override
	public AssetManager getAssets() {
		return proxy == null || proxy.getAssets() == null ? super.getAssets() : proxy.getAssets();
	}

	@Override
	public Resources.Theme getTheme() {
		return proxy == null || proxy.getTheme() == null ? super.getTheme() : proxy.getTheme();
	}
}
