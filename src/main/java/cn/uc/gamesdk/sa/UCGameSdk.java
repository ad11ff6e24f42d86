/*
 * Public entry point: a lazily created singleton whose static state (the SdkCore, the callbacks by
 * type and the initialized flag) ties init, exec, lifeCycle and exit together. init needs the type
 * 0 listener set through setCallback, runs InitTask on the calling thread and counts as
 * initialized only if InitTask built an SdkCore. exec and lifeCycle look up plugin dispatchers by
 * function name through PluginManager; exec stores its result adapter as callback type 1 and posts
 * the call to the main thread. exit unloads the plugins and clears the flag, so exec returns false
 * until init runs again.
 */
package cn.uc.gamesdk.sa;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import cn.uc.gamesdk.sa.core.SdkCore;
import cn.uc.gamesdk.sa.crash.CrashReporter;
import cn.uc.gamesdk.sa.iface.IDispatcher;
import cn.uc.gamesdk.sa.iface.open.ActivityLifeCycle;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.gamesdk.sa.logs.Logger;
import cn.uc.gamesdk.sa.plugin.PluginManager;

import org.json.JSONObject;

/**
 * 游戏SDK核心实例，可通过UCGameSdk.defaultSdk()获得核心实例<br>
 * 
 */
public class UCGameSdk {

	private static final String TAG = UCGameSdk.class.getSimpleName();
	private static final String SDK_VERSION = "1.0.0";
	private static UCGameSdk instance = null;
	/**
	 * volatile so that exec, lifeCycle and exit on any thread see the value init last wrote.
	 */
	private static volatile boolean initialized = false;
	/**
	 * Set by InitTask only when an init dispatcher exists; read by init, exec, exit and
	 * ExecCallbackTask.
	 */
	static SdkCore sdkCore;
	/**
	 * Callbacks by type: 0 is the init listener that init checks, 1 is the ExecCallback of the
	 * latest exec call. A later put of the same type replaces the earlier one.
	 */
	static SparseArray<Object> callbacks= new SparseArray<Object>();
	private static final Object lock = new Object();
	private static boolean debugEnabled = false;
	private JSONObject debugConfig = null;

	/**
	 * 获得核心实例
	 * 
	 * @return 核心实例
	 */
	public static UCGameSdk defaultSdk() {
		// The class lock makes the first call create the only instance even when threads race.
		synchronized(UCGameSdk.class) {
			if (instance != null) {
				return instance;
			}
			instance = new UCGameSdk();
			return instance;
		}
	}

	private UCGameSdk() {
	}
	
	/**
	 * 设置回调接口
	 * 
	 * @param callbackType 回调类型
	 * @param callback 回调接口
	 */
	public void setCallback(int callbackType,Object callback){
		callbacks.put(callbackType, callback);
	}

	/*
	 * 检查是否已设置初始化回调（类型0）。
	 */
	private void checkInitListener() throws IllegalArgumentException {
		// A missing listener and one of the wrong type both end in the exception below.
		Object initListener = callbacks.get(0);
		if (initListener == null || !(initListener instanceof UCCallbackListener)) {
			throw new IllegalArgumentException("must call setCallback(CallbackType.SDK_INIT_LISTENER, new UCCallbackListener<String>(){}).");
		}
	}
	
	/**
	 * 初始化UCGamesdk核心
	 * 
	 * @param activity 传入一个Activity用于初始化
	 * @throws IllegalArgumentException
	 */
	public void init(Activity activity, Bundle arguments)throws IllegalArgumentException {
		// Checked before taking the lock, so a missing listener throws before the crash reporter
		// or the plugins are touched.
		checkInitListener();
		synchronized (lock) {
			CrashReporter.init(activity, SDK_VERSION);
			// A gameId in the arguments is sent as a header of the crash reports.
			if (arguments != null && arguments.getString("gameId") != null) {
				CrashReporter.setGameId(arguments.getString("gameId"));
			}
			// InitTask sets sdkCore when the plugins are loaded.
			sdkCore = null;
			UCCallbackListener initListener = (UCCallbackListener) callbacks.get(0);
			// The same listener is passed twice: InitTask posts the init result to one and hands
			// the other to the new SdkCore.
			new InitTask(this, activity, initListener, initListener).run();
			// run returns once the init plugin has been invoked; its answer may still be pending,
			// but sdkCore is already set if the init dispatcher existed.
			initialized = sdkCore != null;
			CrashReporter.uploadCrashLogs();
		}
	}

	 /**
	  * 游戏退出
	  * 
	  * @param callBack 退出回调函数，可为null
	  */
	public void exit( UCCallbackListener<String> callBack){
		 // Plugin unload and crash reporter exit happen only while initialized; the callback below
		 // is called even when init never ran.
		 if (initialized) {
	            // 卸载插件
	            PluginManager.getInstance().unloadPlugins();
	            initialized = false;
	            // notifyExit runs only when SdkCore asks for it through needsExitCallback.
	            if(sdkCore.needsExitCallback()){
	            	sdkCore.notifyExit(null);
	            }
	            CrashReporter.onExit();
	     }
		if(callBack==null){
			return;
		}
		callBack.callback(0,"游戏退出");
	}

	/**
	 * 下单
	 * 
	 * @param action
	 *           支付接口调用
	 * @param orderParams 下单参数
	 * @param callback 调用回调
	 */
	public boolean exec(String action, Bundle orderParams, UCCallbackListener<String> callback) {
		// Before init, or after exit, no plugin is called and the callback is not called either.
		if (!initialized) {
			return false;
		}
		// The dispatcher is looked up only to test that some loaded plugin offers the action.
		if (PluginManager.getInstance().getDispatcher(action) == null) {
			reportPaymentNotFound();
			if (callback != null) {
				callback.callback(-1, "没有可以调用的接口：" + action);
			}
			return false;
		}
		Bundle data = new Bundle();
		// The plugin gets the action name and the caller's order parameters in one bundle, under
		// "action" and "params".
		data.putString("action", action);
		data.putBundle("params", orderParams);
		ExecCallback execCallback = new ExecCallback(this, sdkCore.getActivity(), callback);
		// ExecCallbackTask hands the type 1 callback to the plugin, so the result comes back here.
		callbacks.put(1, execCallback);
		// Posted to the main thread, so exec returns true before the plugin runs and the callback
		// arrives later.
		new Handler(Looper.getMainLooper()).post(new ExecCallbackTask(execCallback, data));
		return true;
	}
	
	/*
	 * 当前充值失败，没有可以调用的充值接口.
	 */
	private void reportPaymentNotFound() {
		// Any exception here is dropped; exec goes on to return false either way.
		try {
			IDispatcher dispatcher = PluginManager.getInstance().getDispatcher("peg");
			Bundle statParams = new Bundle();
			statParams.putString("stat_event", "sg_app_payment_not_found");
			statParams.putString("stat_content", "");
			dispatcher.invoke("peg", statParams, null, null);
		} catch (Exception e) {
		}
	}

	
	/**
	 * 生命周期
	 * @param act Activity实例
	 * @param lifeState Activity的各个生命周期状态
	 */
	public void lifeCycle(Activity act,ActivityLifeCycle lifeState){
		if(initialized){
			IDispatcher dispatcher = PluginManager.getInstance().getDispatcher("lifeCycle");
			if (dispatcher != null) {
				Bundle params = new Bundle();
				// The state is sent as the enum ordinal, so reordering the ActivityLifeCycle
				// constants changes the numbers the plugin receives.
				params.putInt("life_state", lifeState.ordinal());
				dispatcher.invoke("lifeCycle", params, act, null);
			} else {
				Logger.logInfo(TAG, "lifeCycle", "获取不到Dispatcher：lifeCycle");
			}
		}
	}
	
	/**
	 * 设置调试接口
	 * @param config 调试配置参数
	 */
	public void setDebugConfig(JSONObject config){
		debugConfig = config;
	}
	
}
