/*
 * Parent of every plugin's class loader, letting a class the app loader misses be found in any
 * loaded plugin. Delegation asks the app loader first; findClass then tries each plugin loader in
 * PluginManager's order and returns the first hit.
 */
package cn.uc.gamesdk.sa.plugin;

import android.annotation.TargetApi;
import android.os.Build;

/**
 * Standard delegation asks the parent first. Only misses reach findClass, which has the
 * plugin holder.
 */
public class PluginClassLoader extends ClassLoader {

    private PluginHolder pluginsHolder;

    public PluginClassLoader(ClassLoader parent, PluginHolder pluginsHolder) {
        super(parent);
        this.pluginsHolder = pluginsHolder;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
    @Override
    public Class<?> findClass(String className) throws ClassNotFoundException {
        // With no plugin index, as before init or after a failed one, every miss ends in
        // ClassNotFoundException; plugins without a loader yet are skipped.
        if (pluginsHolder.getAllPlugins() != null) {
            for (PluginInfo plugin : pluginsHolder.getAllPlugins()) {
                PluginClassLoaderImpl loader = plugin.getClassLoader();
                if (loader != null) {
                    try {
                        return loader.findClass(className);
                    } catch (ClassNotFoundException e) {
                    }
                }
            }
        }
        throw new ClassNotFoundException(className);
    }

}
