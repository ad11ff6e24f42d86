/*
 * Keeps the plugin APKs in a private store folder, filled from modules shipped in the assets and
 * from verified downloads. loadPackages is the entry: it makes the store, loads the store's md5
 * list (the "pm" file), installs each shipped module that is missing, corrupt or older, reads the
 * store APKs, optionally checks them against their md5s and merges in newer downloads.
 * installPackages then moves the chosen downloads into the store and rewrites the md5 list, using
 * md5Map and downloadMd5Map, which loadPackages fills. state starts at STATE_INITIALIZING and
 * becomes STATE_READY or STATE_FAILED.
 */
package cn.uc.gamesdk.sa.plugin;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import cn.uc.gamesdk.sa.util.Assertions;
import cn.uc.gamesdk.sa.util.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ModuleStore {
    private static final String PM_FILE = "pm";
    private static final String MODULES_LIST_FILE = "modules.list";
    public static final int STATE_IDLE = 0x1;
    public static final int STATE_INITIALIZING = 0x2;
    public static final int STATE_READY = 0x3;
    public static final int STATE_FAILED = 0x4;
    private int state = STATE_INITIALIZING;
    private String assetPath;
    private String storePath;
    private String downloadPath;
    /**
     * Asset file name to shipped versionCode and md5, in modules.list order; scanned once per
     * instance.
     */
    private Map<String, ModuleEntry> moduleEntries;
    /**
     * Store md5 list, file name to md5; updated as modules are installed and written back to the
     * pm file.
     */
    private Map<String, String> md5Map;
    /**
     * md5 list of the download folder, set by collectPackages and read by installPackages.
     */
    private Map<String, String> downloadMd5Map;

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
        // downloadPath may be null, which turns downloads off.
        Assertions.assertTrue(assetPath != null && storePath != null);
    }

    public int getState() {
        return state;
    }

    /**
     * 初始化模块存储库。
     */
    private boolean initStore() {
        // Failing to create the folder stops loadPackages before any module is read.
        if (!FileUtils.makeDirs(storePath)) {
            return false;
        }
        loadMd5Map();
        return true;
    }

    /**
     * 安装模块文件。
     */
    private boolean prepareStore(Context context) {
        // A shipped module is installed when the store lacks it, its file fails its md5 or it is
        // older than the shipped one; a newer one (an installed download) stays.
        loadModuleEntries(context);
        if (moduleEntries == null || moduleEntries.isEmpty()) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        for (Map.Entry<String, ModuleEntry> entry : moduleEntries.entrySet()) {
            File target = new File(storePath, entry.getKey());
            // An unverified file counts as absent, so a corrupt store copy is replaced rather than
            // parsed.
            PackageInfo installed = verifyFiles(new File[] { target }, md5Map)
                    ? pm.getPackageArchiveInfo(target.getPath(), 0) : null;
            // For example a store copy of versionCode 3 with a shipped entry of 4 is replaced; a
            // store copy of 5 stays.
            if (installed == null || installed.versionCode < entry.getValue().versionCode) {
                // One failed extraction fails the whole preparation, and the pm file is then not
                // rewritten.
                if (!extractModule(context, entry.getKey(), target.getPath())) {
                    return false;
                }
                // The md5 recorded is the shipped one, which extractModule has just checked
                // against the file.
                md5Map.put(entry.getKey(), entry.getValue().md5);
            }
        }
        // Written once after the loop, so it holds the md5 of every module installed in this pass.
        writeMd5(md5Map, storePath);
        return true;
    }

    private void loadModuleEntries(Context context) {
        if (moduleEntries == null) {
            moduleEntries = scanModules(context, assetPath);
        }
    }

    private void writeMd5(Map<String, String> md5, String storePath) {
        try {
            FileWriter writer = new FileWriter(new File(storePath, PM_FILE));
            for (Map.Entry<String, String> entry : md5.entrySet()) {
                // Two spaces between md5 and name, the layout PluginMd5Reader splits.
                writer.write(entry.getValue() + "  " + entry.getKey() + "\n");
            }
            writer.close();
        } catch (Exception e) {
            // A write error goes only to the assertion helper; callers still see success.
            Assertions.assertTrue(false);
        }
    }

    private void loadMd5Map() {
        // Loaded once; later calls keep the in-memory map with its updates.
        if (md5Map == null) {
            File pluginMd5File = new File(storePath + File.separator + PM_FILE);
            md5Map = PluginMd5Reader.read(pluginMd5File);
        }
    }

    /**
     * 扫描模块目录。
     * 
     * @param modulesPath
     * @return 包名与模块信息的映射表。
     */
    private Map<String, ModuleEntry> scanModules(Context context, String modulesPath) {
        // modules.list has "<file> <versionCode>" lines; the md5s come from the shipped pm file.
        File pmCopy = new File(storePath, PM_FILE + ".assets");
        // The shipped pm is copied out to a temporary file because PluginMd5Reader reads from the
        // file system, not from assets.
        if (!extractAsset(context.getAssets(), modulesPath + File.separator + PM_FILE, pmCopy.getPath())) {
            return null;
        }
        Map<String, String> shippedMd5 = PluginMd5Reader.read(pmCopy);
        pmCopy.delete();
        Map<String, ModuleEntry> entries = new LinkedHashMap<String, ModuleEntry>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(modulesPath + File.separator + MODULES_LIST_FILE)));
            for (String line; (line = reader.readLine()) != null;) {
                String[] parts = line.trim().split("\\s+");
                // Lines without exactly two fields, such as blanks, are skipped; a non-numeric
                // version throws and the whole scan returns null.
                if (parts.length == 2) {
                    // A module missing from the shipped pm gets a null md5, which later makes
                    // extractModule refuse it.
                    entries.put(parts[0], new ModuleEntry(Integer.parseInt(parts[1]), shippedMd5.get(parts[0])));
                }
            }
            reader.close();
        } catch (Exception e) {
            return null;
        }
        return entries;
    }

    private boolean extractModule(Context context, String moduleName, String targetPath) {
        // Extracted beside the target and moved in only when its md5 is the shipped one.
        File temp = new File(targetPath + ".tmp");
        if (!extractAsset(context.getAssets(), assetPath + File.separator + moduleName, temp.getPath())) {
            return false;
        }
        String md5 = moduleEntries.get(moduleName).md5;
        // The rename happens only after the md5 check, so the real name never holds an unchecked
        // extraction.
        if (md5 == null || !md5.equalsIgnoreCase(FileUtils.md5(temp)) || !temp.renameTo(new File(targetPath))) {
            temp.delete();
            return false;
        }
        return true;
    }

    private boolean extractAsset(AssetManager assets, String path, String targetPath) {
        try {
            return FileUtils.copy(assets.open(path), new File(targetPath));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Each file's md5 must be the one md5Map holds under its name.
     */
    private boolean verifyFiles(File[] files, Map<String, String> md5Map) {
        for (File file : files) {
            String md5 = md5Map.get(file.getName());
            // The comparison ignores case, so upper- and lower-case hex md5s both match; a file
            // with no listed md5 fails.
            if (md5 == null || !md5.equalsIgnoreCase(FileUtils.md5(file))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves the chosen downloaded modules into the store, named by package, with their md5.
     */
    public boolean installPackages(Context context, Map<String, PackageInfo> packageInfos) {
        // Only APKs that sit directly in the download folder are moved; modules already in the
        // store are left as they are.
        for (PackageInfo info : packageInfos.values()) {
            File source = new File(info.applicationInfo.sourceDir);
            if (downloadPath != null && source.getParent().equals(new File(downloadPath).getPath())) {
                // Copied beside and renamed, so a loaded file of that name is never written over.
                File target = new File(storePath, info.packageName + ".apk");
                File temp = new File(storePath, info.packageName + ".apk.tmp");
                try {
                    if (!FileUtils.copy(new FileInputStream(source), temp) || !temp.renameTo(target)) {
                        throw new Exception();
                    }
                } catch (Exception e) {
                    state = STATE_FAILED;
                    return false;
                }
                // The md5 is recorded under the new file name but taken from the download list
                // under the old one.
                md5Map.put(target.getName(), downloadMd5Map.get(source.getName()));
                // The PackageInfo now points at the store copy, so the plugin loads from there.
                info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = target.getPath();
                // The download is deleted only after the copy is in place.
                source.delete();
            }
        }
        writeMd5(md5Map, storePath);
        return true;
    }

    /**
     * 加载模块集合
     */
    public Map<String, PackageInfo> loadPackages(Context context, boolean checkLocal, boolean checkDownloaded) {
        // A failure in making, filling or reading the store yields null.
        Map<String, PackageInfo> local = initStore() && prepareStore(context) ? readPackages(context, storePath) : null;
        // With checkLocal, a single mismatched APK or an empty store fails everything.
        if (local == null || (checkLocal && !verifyPackages(local))) {
            state = STATE_FAILED;
            return null;
        }
        state = STATE_READY;
        // state is READY whatever collectPackages finds.
        return checkDownloaded ? mergePackages(local, collectPackages(context)) : local;
    }

    /**
     * Package name to PackageInfo (with the meta-data) of each APK in the folder, in file name order.
     */
    private Map<String, PackageInfo> readPackages(Context context, String storePath) {
        Map<String, PackageInfo> packages = new LinkedHashMap<String, PackageInfo>();
        File[] files = new File(storePath).listFiles();
        if (files != null) {
            // Sorted so the order of the result does not depend on listFiles.
            Arrays.sort(files);
            for (File file : files) {
                PackageInfo info = file.getName().endsWith(".apk") ? context.getPackageManager()
                        .getPackageArchiveInfo(file.getPath(), PackageManager.GET_META_DATA) : null;
                if (info != null) {
                    // Set to the file's path so later steps find the APK through the PackageInfo.
                    info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = file.getPath();
                    // Two APKs of the same package leave the later one in name order.
                    packages.put(info.packageName, info);
                }
            }
        }
        return packages;
    }

    /**
     * The downloaded modules whose md5 matches the download folder's pm file.
     */
    private Map<String, PackageInfo> collectPackages(Context context) {
        // No download folder gives an empty map, so merging keeps the local set.
        if (downloadPath == null) {
            return new LinkedHashMap<String, PackageInfo>();
        }
        downloadMd5Map = PluginMd5Reader.read(new File(downloadPath, PM_FILE));
        Map<String, PackageInfo> packages = readPackages(context, downloadPath);
        for (Iterator<PackageInfo> it = packages.values().iterator(); it.hasNext();) {
            // Unverified downloads are dropped from the result but left on disk.
            if (!verifyFiles(new File[] { new File(it.next().applicationInfo.sourceDir) }, downloadMd5Map)) {
                it.remove();
            }
        }
        return packages;
    }

    private boolean verifyPackages(Map<String, PackageInfo> packageInfos) {
        for (PackageInfo info : packageInfos.values()) {
            if (!verifyFiles(new File[] { new File(info.applicationInfo.sourceDir) }, md5Map)) {
                return false;
            }
        }
        // An empty store is a failure even though no file mismatched.
        return !packageInfos.isEmpty();
    }

    /**
     * A downloaded module replaces the local one of its package when its versionCode is higher.
     */
    private Map<String, PackageInfo> mergePackages(Map<String, PackageInfo> local,
            Map<String, PackageInfo> downloaded) {
        Map<String, PackageInfo> merged = new LinkedHashMap<String, PackageInfo>(local);
        for (PackageInfo info : downloaded.values()) {
            PackageInfo current = merged.get(info.packageName);
            // Equal versionCodes keep the local module; a download of a package not in the store
            // is added.
            if (current == null || info.versionCode > current.versionCode) {
                merged.put(info.packageName, info);
            }
        }
        return merged;
    }

}
