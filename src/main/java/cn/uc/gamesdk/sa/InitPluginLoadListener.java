package cn.uc.gamesdk.sa;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import cn.uc.gamesdk.sa.crash.CrashReporter;
import cn.uc.gamesdk.sa.plugin.PluginManager;
import cn.uc.gamesdk.sa.plugin.PluginManager.PluginLoadListener;

import java.util.Map;

/**
 * Links plugin loading to an init task. The handler gets the string-keyed map of plugins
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
	public void onPluginsLoaded(Map<String, PackageInfo> failedPlugins) {
		// null means the modules could not be installed. Failures are counted until a load succeeds.
		boolean ok = failedPlugins != null && failedPlugins.isEmpty();
		int failedTimes = preferences.getInt(PluginManager.INIT_FAILED_TIMES_KEY, 0);
		preferences.edit().putInt(PluginManager.INIT_FAILED_TIMES_KEY, ok ? 0 : failedTimes + 1).commit();
		if (!ok) {
			CrashReporter.reportCustomLog("init failed, plugins: " + (failedPlugins == null ? "not installed" : failedPlugins.keySet()));
		}
	}

}
