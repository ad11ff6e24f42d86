package cn.uc.gamesdk.sa;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import cn.uc.gamesdk.sa.plugin.PluginManager.PluginLoadListener;

import java.util.Map;

/**
 * Links plugin loading to an init task. The native handler gets the string-keyed map of plugins
 * that failed to load, plus the stored preferences.
 */
class InitPluginLoadListener implements PluginLoadListener {
	final InitTask task;
	final SharedPreferences preferences;

	InitPluginLoadListener(InitTask task, SharedPreferences preferences) {
		this.task = task;
		this.preferences = preferences;
	}

	@Override
	public native void onPluginsLoaded(Map<String, PackageInfo> failedPlugins);

}
