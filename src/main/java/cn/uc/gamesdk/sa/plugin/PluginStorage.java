/*
 * Handles the folders of optimized plugin code. PluginManager creates it with the two "_opt"
 * folder paths and calls cleanupDirs at the start of each new process; the remaining work runs in
 * native methods.
 */
package cn.uc.gamesdk.sa.plugin;

import cn.uc.gamesdk.sa.util.Assertions;
import cn.uc.gamesdk.sa.util.FileUtils;

import java.io.File;
import java.util.Map;

public class PluginStorage {
    private static final String MD5_DIR = "pm";
    private String modulesOptimizePath;
    private String downloadOptimizePath;
    private Map<String, String> modulesMd5;
    private Map<String, String> downloadMd5;

    public PluginStorage(String modulesOptimizePath, String downloadOptimizePath) {
        this.modulesOptimizePath = modulesOptimizePath;
        this.downloadOptimizePath = downloadOptimizePath;
        // Neither path may end with a separator.
        Assertions.assertTrue(!modulesOptimizePath.endsWith(File.separator) && !downloadOptimizePath.endsWith(File.separator));
    }

    public void cleanupDirs() {
        // Deletes both folders, so the plugin loaders write fresh optimized files on their next
        // load.
        FileUtils.deleteDir(modulesOptimizePath);
        FileUtils.deleteDir(downloadOptimizePath);
    }

    /**
     * 启动后台线程处理插件。
     * 
     * @param pluginInfos
     */
    public void startLoading(Map<String, PluginInfo> pluginInfos) {
        // Each call starts a new thread whose work is the native run.
        new Thread(new Runnable() {
            @Override
            public native void run();
        }).start();
    }

    private native void initDirs();
    
    private native String resolveOptimizePath(PluginInfo plugin);
    
    public native void loadPlugins(Map<String, PluginInfo> dest);
}
