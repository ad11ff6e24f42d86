package cn.uc.gamesdk.sa.plugin;

import cn.uc.gamesdk.sa.iface.IDispatcher;

import java.util.Collection;

/**
 * Holds the loaded plugins; class loaders look other plugins up through it.
 */
public interface PluginHolder {
    Collection<PluginInfo> getAllPlugins();

    PluginInfo getPluginByPackage(String packageName);

    IDispatcher getDispatcher(String command);
}
