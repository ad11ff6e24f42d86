package host.shadows;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's dex runtime under Robolectric: a plugin or module file of plain .class
 * files (an APK or jar) is loaded through a URLClassLoader over the dexPath entries, with the given
 * parent. Registered in robolectric.properties.
 */
@Implements(className = "dalvik.system.BaseDexClassLoader")
public class ShadowBaseDexClassLoader {
    private OwnLoader loader;

    /**
     * findClass looks in the file's own classes only: the parent was already asked by loadClass,
     * and a parent that looks back into plugins must not be asked again.
     */
    private static class OwnLoader extends URLClassLoader {
        OwnLoader(URL[] urls, ClassLoader parent) {
            super(urls, parent);
        }

        Class<?> findOwn(String name) throws ClassNotFoundException {
            synchronized (getClassLoadingLock(name)) {
                Class<?> clazz = findLoadedClass(name);
                return clazz != null ? clazz : findClass(name);
            }
        }
    }

    @Implementation
    protected void __constructor__(String dexPath, File optimizedDirectory, String librarySearchPath,
            ClassLoader parent) {
        String[] paths = dexPath.split(File.pathSeparator);
        URL[] urls = new URL[paths.length];
        try {
            for (int i = 0; i < paths.length; i++) {
                urls[i] = new File(paths[i]).toURI().toURL();
            }
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException(dexPath, e);
        }
        loader = new OwnLoader(urls, parent);
    }

    @Implementation
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        return loader.findOwn(name);
    }
}
