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
    private URLClassLoader loader;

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
        loader = new URLClassLoader(urls, parent);
    }

    @Implementation
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        return loader.loadClass(name);
    }
}
