package cn.uc.gamesdk.sa;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.uc.gamesdk.sa.core.SdkCore;
import cn.uc.gamesdk.sa.iface.IDispatcher;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.gamesdk.sa.plugin.PluginManager;

/**
 * Carries the activity and two listeners into run(). All fields are final, so they are
 * fixed at construction.
 */
class InitTask implements Runnable {

	final UCGameSdk sdk;
	final Activity activity;
	final UCCallbackListener initListener;
	final UCCallbackListener listener;

	InitTask(UCGameSdk sdk, Activity activity, UCCallbackListener initListener, UCCallbackListener listener) {
		this.sdk = sdk;
		this.activity = activity;
		this.initListener = initListener;
		this.listener = listener;
	}

	/**
	 * 执行核心逻辑
	 * 
	 */
	@Override
	public void run() {
		// Plugins are installed and loaded here; the init plugin's answer reaches the init listener
		// on the UI thread, after init has returned.
		PluginManager pm = PluginManager.getInstance();
		pm.setLoadListener(new InitPluginLoadListener(this, pm.getSharedPrefs(activity)));
		IDispatcher dispatcher = pm.init(activity) ? pm.getDispatcher("init") : null;
		if (dispatcher == null) {
			post(-1, "初始化失败");
			return;
		}
		UCGameSdk.sdkCore = new SdkCore(activity, listener);
		dispatcher.invoke("init", null, activity, new UCCallbackListener<Bundle>() {
			@Override
			public void callback(int code, Bundle data) {
				post(code, data == null ? null : data.getString("data"));
			}
		});
	}

	private void post(final int code, final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				initListener.callback(code, msg);
			}
		});
	}

}
