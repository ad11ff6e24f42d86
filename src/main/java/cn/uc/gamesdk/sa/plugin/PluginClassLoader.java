package cn.uc.gamesdk.sa.plugin;

import android.annotation.TargetApi;

/**
 * Standard delegation asks the parent first. Only misses reach the native findClass, which has the
 * plugin holder.
 */
public class PluginClassLoader extends ClassLoader {

    private PluginHolder pluginsHolder;

    public PluginClassLoader(ClassLoader parent, PluginHolder pluginsHolder) {
        super(parent);
        this.pluginsHolder = pluginsHolder;
    }

    @TargetApi(14) 
    @Override
    public native Class<?> findClass(String className) throws ClassNotFoundException;

}
