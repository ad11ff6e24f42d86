package cn.uc.gamesdk.sa.plugin;

import dalvik.system.DexClassLoader;

/**
 * A plugin APK's own class loader. Classes it lacks are looked for in the other plugins of its holder.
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
    Class<?> findOwnClass(String className) throws ClassNotFoundException {
        Class<?> clazz = findLoadedClass(className);
        return clazz != null ? clazz : super.findClass(className);
    }

    @Override
    public Class<?> findClass(String className) throws ClassNotFoundException {
        try {
            return findOwnClass(className);
        } catch (ClassNotFoundException e) {
            if (holder != null && holder.getAllPlugins() != null) {
                for (PluginInfo plugin : holder.getAllPlugins()) {
                    PluginClassLoaderImpl loader = plugin.getClassLoader();
                    if (loader != null && loader != this) {
                        try {
                            return loader.findOwnClass(className);
                        } catch (ClassNotFoundException ignored) {
                        }
                    }
                }
            }
            throw e;
        }
    }
}
