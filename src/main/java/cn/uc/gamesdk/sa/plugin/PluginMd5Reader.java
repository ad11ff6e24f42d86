package cn.uc.gamesdk.sa.plugin;

import java.io.File;
import java.util.Map;

public class PluginMd5Reader {
    /**
     * Returns the md5 map read from file. ModuleStore passes storePath/pm and caches the result.
     */
    public static native Map<String, String> read(File file);
}
