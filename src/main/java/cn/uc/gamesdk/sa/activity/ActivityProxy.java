package cn.uc.gamesdk.sa.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.uc.gamesdk.sa.iface.IModuleInfo;
import cn.uc.gamesdk.sa.iface.activity.PluginImpl;
import cn.uc.gamesdk.sa.logs.Logger;
import cn.uc.gamesdk.sa.plugin.PluginManager;

import dalvik.system.DexClassLoader;

/**
 * Lets a host Activity show an Activity implemented inside a plugin APK. loadPlugin finds the
 * plugin whose package name prefixes the class name, takes its class loader, builds an
 * AssetManager and Resources over the APK and instantiates the class as a PluginImpl attached to
 * the host and this proxy. The host then forwards its lifecycle and key events; each forward does
 * nothing, or returns false, when no PluginImpl was made. onCreate must come after loadPlugin,
 * since it builds the theme from the plugin Resources.
 */
public class ActivityProxy {

	private static final String TAG = "ProxyImpl";
	
	private String pluginClassName; //插件Activity的完整类名
	
	private Activity proxyActivity;
	
	private IModuleInfo moduleInfo = null;
	
	private PackageInfo packageInfo;
	
	private ActivityInfo activityInfo;
	
	private Resources resources;

	private DexClassLoader classLoader;
	
	private Resources.Theme theme;
	
	private PluginImpl pluginImpl;
	
	private AssetManager assetManager;
	


	public ActivityProxy(Activity activity) {
		this.proxyActivity = activity;
	}

	/**
	 * 通过插件的Activity全类名查找该插件的IModuleInfo，
	 * 找到后依次创建ClassLoader、AssetManager、Resources和插件Activity的实现。
	 * @param className 插件Activity的全类名
	 */
	public void loadPlugin(String className){
		
		// The class name is kept so the steps below can use it.
		this.pluginClassName = className;
		
		//查找类名所属的插件
		this.moduleInfo = PluginManager.getInstance().findPluginByClassName(pluginClassName);
		
		// An unknown class leaves all plugin state null, so every later forward is a no-op.
		if(this.moduleInfo != null){
			// The order matters: Resources need the AssetManager, and the PluginImpl needs the
			// class loader.
			this.useModuleClassLoader();
			this.createAssetManager();
			this.createResources();
			this.createPluginImpl();
		}
	}
	
	@SuppressLint("NewApi")
	public void onCreate(Bundle bundle) {
		if (this.pluginImpl != null) {
			// The host's theme is taken before this.theme is set, as a host may answer getTheme from it.
			Resources.Theme hostTheme = proxyActivity.getTheme();
			this.theme = this.resources.newTheme();
			this.theme.setTo(hostTheme);
			// The theme exists before the plugin's onCreate runs, so getTheme returns it from then
			// on.
			this.pluginImpl.onCreate(bundle);
		}
	}



	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return this.pluginImpl == null ? false : pluginImpl.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return this.pluginImpl == null ? false : pluginImpl.onKeyUp(keyCode, event);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		
		if(this.pluginImpl != null){
			
			// Plugin Resources are separate from the host's, so they are brought to the new
			// configuration here before the plugin hears of it.
			this.resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
			
			this.pluginImpl.onConfigurationChanged(newConfig);
		}
		
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		return this.pluginImpl == null ? false : this.pluginImpl.dispatchKeyEvent(event);
	}

	protected void onNewIntent(Intent intent) {
		if(this.pluginImpl != null){
			this.pluginImpl.onNewIntent(intent);
		}
	}

	public void onDestroy() {
		if(this.pluginImpl != null){
			this.pluginImpl.onDestroy();
		}
	}

	public void onResume() {
		if(this.pluginImpl != null){
			this.pluginImpl.onResume();
		}
	}

	public void onPause() {
		if(this.pluginImpl != null){
			this.pluginImpl.onPause();
		}
		
	}
	
	private void createResources(){
		try {
			Resources superRes = proxyActivity.getApplicationContext().getResources();
			// Display metrics and configuration come from the application's resources, so plugin
			// resources match the host screen; a failure is logged and leaves resources null.
			this.resources = new Resources(this.assetManager, superRes.getDisplayMetrics(), superRes.getConfiguration());
		} catch (Exception e) {
			Logger.logException(TAG, "createResource", "INNER", "", e, 2);
		}
	}

	public DexClassLoader getClassLoader() {
		return classLoader;
	}
	
	public Resources getPluginResources() {
		return resources;
	}
	
	public AssetManager getAssets() {
		return assetManager;
	}
	
	/**
	 * Null until onCreate has run with a PluginImpl present.
	 */
	public Resources.Theme getTheme() {
		return theme;
	}

	private void useModuleClassLoader() {
		// The module's own loader is reused rather than a new one, so classes are the same ones
		// PluginManager loaded.
		this.classLoader = this.moduleInfo.getClassLoader();
	}

	private void createAssetManager() {
		// A new AssetManager holding the plugin APK, through the hidden addAssetPath.
		this.packageInfo = this.moduleInfo.getPackageInfo();
		try {
			this.assetManager = AssetManager.class.newInstance();
			AssetManager.class.getMethod("addAssetPath", String.class).invoke(this.assetManager, this.moduleInfo.getApkPath());
		} catch (Exception e) {
			Logger.logException(TAG, "createAssetManager", "INNER", "", e, 2);
		}
	}

	private void createPluginImpl() {
		try {
			// The class needs a public no-argument constructor and must implement PluginImpl;
			// otherwise the error is logged and pluginImpl stays null.
			this.pluginImpl = (PluginImpl) this.classLoader.loadClass(this.pluginClassName).newInstance();
			this.pluginImpl.attach(this.proxyActivity, this);
		} catch (Exception e) {
			Logger.logException(TAG, "createPluginImpl", "INNER", "", e, 2);
		}
	}

}
