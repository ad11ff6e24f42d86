package cn.uc.gamesdk.sa.plugin;

import dalvik.system.DexClassLoader;

/**
 * A plugin APK's own class loader. Its parent, the holder's PluginClassLoader, finds the other plugins' classes.
 */
public class PluginClassLoaderImpl extends DexClassLoader {
    private PluginHolder holder;

    public PluginClassLoaderImpl(String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, librarySearchPath, parent);
    }

    public void setHolder(PluginHolder holder) {
        this.holder = holder;
    }

    /**
     * Looks in this plugin's APK only.
     */
    @Override
    public Class<?> findClass(String className) throws ClassNotFoundException {
        Class<?> clazz = findLoadedClass(className);
        return clazz != null ? clazz : super.findClass(className);
    }
}
