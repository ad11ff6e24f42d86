/*
 * Caches one IDispatcher per plugin package in a static map. The first request loads
 * "<package>.Dispatcher" through the plugin's own class loader and creates it with its no-argument
 * constructor. Later requests get the cached instance until clearDispatchers empties the map.
 */
package cn.uc.gamesdk.sa.util;

import android.util.Log;

import cn.uc.gamesdk.sa.iface.IDispatcher;
import cn.uc.gamesdk.sa.plugin.PluginInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes and keeps one Dispatcher per plugin: the class "&lt;package&gt;.Dispatcher" from the plugin's class
 * loader; none for a plugin not loaded yet.
 */
public class DispatcherUtil {
    private static final Map<String, IDispatcher> dispatchers = new HashMap<String, IDispatcher>();

    public static synchronized IDispatcher createDispatcher(PluginInfo plugin) {
        IDispatcher dispatcher = dispatchers.get(plugin.getPackageName());
        // A null loader means the plugin is not loaded yet. Nothing is cached, so a call made
        // after loading tries again.
        if (dispatcher == null && plugin.getClassLoader() != null) {
            try {
                Class<?> clazz = plugin.getClassLoader().loadClass(plugin.getPackageName() + ".Dispatcher");
                dispatcher = (IDispatcher) clazz.newInstance();
                dispatchers.put(plugin.getPackageName(), dispatcher);
            } catch (Exception e) {
                Log.w("DispatcherUtil", "no dispatcher in " + plugin.getPackageName(), e);
            }
        }
        return dispatcher;
    }

    public static synchronized void clearDispatchers() {
        dispatchers.clear();
    }
}
