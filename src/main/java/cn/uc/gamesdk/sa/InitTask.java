package cn.uc.gamesdk.sa;

import android.app.Activity;

import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;

/**
 * Carries the activity and two listeners into the native run(). All fields are final, so they are
 * fixed at construction.
 */
class InitTask implements Runnable {

	final UCGameSdk sdk;
	final Activity activity;
	final UCCallbackListener initListener;
	final UCCallbackListener listener;

	InitTask(UCGameSdk sdk, Activity activity, UCCallbackListener initListener, UCCallbackListener l) {
		this.sdk = sdk;
		this.activity = activity;
		this.initListener = initListener;
		this.listener = l;
	}

	/**
	 * 执行核心逻辑
	 * 
	 */
	@Override
	native public void run();

}
