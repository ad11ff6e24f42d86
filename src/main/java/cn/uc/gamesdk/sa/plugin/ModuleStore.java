package cn.uc.gamesdk.sa.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;

import cn.uc.gamesdk.sa.util.Assertions;

import java.io.File;
import java.util.Map;

public class ModuleStore {
    private static final String PM_DIR = "pm";
    private static final String MODULES_LIST_FILE = "modules.list";
    /**
     * States run from 1 to 4. A new store starts at STATE_INITIALIZING, not STATE_IDLE.
     */
    public static final int STATE_IDLE = 0x1;
    public static final int STATE_INITIALIZING = 0x2;
    public static final int STATE_READY = 0x3;
    public static final int STATE_FAILED = 0x4;
    private int state = STATE_INITIALIZING;
    private String assetPath;
    private String storePath;
    private String downloadPath;
    private Map<String, ModuleEntry> moduleEntries;
    private Map<String, String> md5Map;
    private Map<String, String> downloadMd5Map;

    /**
     * Per-module record of version code and md5, as returned by scanModules.
     */
    class ModuleEntry {
        public int versionCode;
        public String md5;

        ModuleEntry(int versionCode, String md5) {
            this.versionCode = versionCode;
            this.md5 = md5;
        }
    }

    public ModuleStore(String assetPath, String storePath, String downloadPath) {
        this.assetPath = assetPath;
        this.storePath = storePath;
        this.downloadPath = downloadPath;
        // Fields are assigned before the check. downloadPath may be null, but assetPath and
        // storePath may not.
        Assertions.assertTrue(assetPath != null && storePath != null);
    }

    public int getState() {
        return state;
    }

    /**
     * 初始化模块存储库。
     */
    private native boolean initStore();

    /**
     * 安装模块文件。
     */
    private native boolean prepareStore(Context context);

    private void loadModuleEntries(Context context) {
        // Scanned at most once; later calls reuse the map.
        if (moduleEntries == null) {
            moduleEntries = scanModules(context, assetPath);
        }
    }

    private native void writeMd5(Map<String, String> md5, String storePath);

    private void loadMd5Map() {
        // Read once from storePath/pm. For example, storePath "s" gives "s/pm".
        if (md5Map == null) {
            File pluginMd5File = new File(storePath + File.separator + PM_DIR);
            md5Map = PluginMd5Reader.read(pluginMd5File);
        }
    }

    /**
     * 扫描模块目录。
     * 
     * @param modulesPath
     * @return 包名与模块信息的映射表。
     */
    private native Map<String, ModuleEntry> scanModules(Context context, String modulesPath);

    private native boolean extractModule(Context context, String moduleName, String targetPath);

    private native boolean extractAsset(AssetManager assets, String path, String targetPath);

    private native boolean verifyFiles(File[] files, Map<String, String> md5Map);

    public native boolean installPackages(Context context, Map<String, PackageInfo> packageInfos);

    /**
     * 加载模块集合
     */
    public native Map<String, PackageInfo> loadPackages(Context context, boolean checkLocal, boolean checkDownloaded);

    private native Map<String, PackageInfo> readPackages(Context context, String storePath);

    private native Map<String, PackageInfo> collectPackages(Context context);

    private native boolean verifyPackages(Map<String, PackageInfo> packageInfos);

    private native Map<String, PackageInfo> mergePackages(Map<String, PackageInfo> local,
            Map<String, PackageInfo> downloaded);

}
