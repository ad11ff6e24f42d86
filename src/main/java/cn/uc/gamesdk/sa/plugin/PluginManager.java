/*
 * Finds, installs, loads and indexes the SDK's plugin APKs and maps function names to dispatchers.
 * init is the entry: it sets paths under the app's data folder, clears old optimized files in a
 * new process, wipes the store after repeated failures, has ModuleStore pick the APKs, drops
 * plugins with missing dependencies, loads the rest in parallel and creates their dispatchers, the
 * root plugin's first through setGlobalContext. Picked plugins that did not load go to the
 * PluginLoadListener, which must be set before init. getDispatcher, findPluginByClassName and
 * unloadPlugins then read pluginInfos, which is null after a failed init and empty after unload.
 */
package cn.uc.gamesdk.sa.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;

import cn.uc.gamesdk.sa.util.Assertions;
import cn.uc.gamesdk.sa.util.DispatcherUtil;
import cn.uc.gamesdk.sa.util.FileUtils;
import cn.uc.gamesdk.sa.iface.IDispatcher;
import cn.uc.gamesdk.sa.logs.Logger;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

/**
 * 基础插件管理类，处理所有插件的生命周期和访问。
 * 
 * 模块目录：ucgamesdk/modules/，下载目录：ucgamesdk/modules_download/
 * 
 */
public class PluginManager implements PluginHolder {
    /**
     * 核心包名。
     */
    private static final String ROOT_PACKAGE = "cn.uc.gamesdk.sa.plugin.root";
    /**
     * 日志包名。
     */
    private static final String LOG_PACKAGE = "cn.uc.gamesdk.sa.plugin.log";
    /**
     * 初始化包名。
     */
    public static final String INIT_PACKAGE = "cn.uc.gamesdk.sa.plugin.init";
    /**
     * 共享配置名称
     */
    private static final String PREF_NAME = "cn.uc.gamesdk.pref";
    /**
     * 初始化失败次数
     */
    public static final String INIT_FAILED_TIMES_KEY = "cn.uc.gamesdk.init.failed.times";
    /**
     * 上次记录的进程id
     */
    public static final String LAST_PROCESS_ID_KEY = "cn.uc.gamesdk.last.process.id";
    /**
     * 依赖配置项的Key
     */
    private static final String DEPEND_PACKAGES_KEY = "depend_packages";
    /**
     * 功能列表配置项的Key
     */
    private static final String FUNCTIONS_KEY = "functions";
    /*
     * 初始化失败的最大次数。
     */
    private static final int MAX_INIT_FAILURES = 3;
    /**
     * 模块存储路径。
     */
    private static final String UCGAMESDK_DIR = "ucgamesdk";
    private static final String MODULES_DIR = "modules";
    /**
     * Relative: ModuleStore reads it as the assets folder of shipped modules, while storePath puts
     * the same name under the data folder.
     */
    private static final String MODULES_PATH = UCGAMESDK_DIR + File.separator + MODULES_DIR;
    private static final String MODULES_DOWNLOAD_DIR = "modules_download";
    /**
     * 插件管理器单例变量。
     */
    private static PluginManager instance = null;
    /**
     * 插件全集，以包名为索引。
     */
    private Map<String, PluginInfo> pluginInfos;
    /**
     * 插件自动装载的ClassLoader。
     */
    /* package */PluginClassLoader pluginClassLoader;
    /**
     * 插件信息快照。
     */
    private Map<String, PackageInfo> pluginInfoSnapshot;
    private String rootPath;
    private String storePath;
    private String downloadPath;
    private ModuleStore moduleStore;
    private Context mContext;
    /**
     * Called once per init with the failed plugins.
     */
    private PluginLoadListener loadListener;
    private boolean loaded = false;

    /**
     * 插件加载回调
     */
    public interface PluginLoadListener {
        /**
         * Package name to PackageInfo of each picked plugin missing after loading; empty means all
         * loaded, null means ModuleStore returned no modules.
         */
        void onPluginsLoaded(Map<String, PackageInfo> failedPlugins);
    }

    /**
     * 插件载入加载任务。
     */
    class PluginLoadTask implements Runnable {
        private PluginInfo plugin;
        private ClassLoader parentLoader;
        private CountDownLatch latch;

        PluginLoadTask(PluginInfo plugin, ClassLoader parentLoader, CountDownLatch latch) {
            this.plugin = plugin;
            this.parentLoader = parentLoader;
            this.latch = latch;
        }

        private String getOptimizePath() {
            // Beside the APK's folder: for example "ucgamesdk/modules" gives "ucgamesdk/modules_opt".
            return new File(plugin.getApkPath()).getParent() + "_opt";
        }

        /**
         * 添加资源路径
         */
        private void addAssetPath() {
            AssetManager assetManager = mContext.getAssets();
            Method method;
            try {
                method = assetManager.getClass().getMethod("addAssetPath", String.class);
                // Adds the plugin APK to the context's own AssetManager; a failure is only printed
                // and the load still counts.
                method.invoke(assetManager, plugin.getApkPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            String optimizePath = getOptimizePath();
            // 确保优化目录存在后再创建class loader
            FileUtils.makeDirs(optimizePath);
            // Each plugin gets its own loader over its APK, writing optimized code to
            // optimizePath, with the PluginClassLoader as parent.
            PluginClassLoaderImpl classLoader = new PluginClassLoaderImpl(plugin.getApkPath(), optimizePath, null,
                    parentLoader);
            classLoader.setHolder(PluginManager.this);
            plugin.setClassLoader(classLoader);
            addAssetPath();
            // Counted down only after the loader and asset path are set, so init sees each plugin
            // ready when the latch opens.
            if (latch != null) {
                latch.countDown();
            }

        }
    }

    public static PluginManager getInstance() {
        // The class lock makes the first call create the only instance even when threads race.
        synchronized (PluginManager.class) {
            if (instance != null) {
                return instance;
            }
            instance = new PluginManager();
            return instance;
        }
    }

    @Override
    public Collection<PluginInfo> getAllPlugins() {
        return pluginInfos == null ? null : pluginInfos.values();
    }

    @Override
    public PluginInfo getPluginByPackage(String packageName) {
        return pluginInfos == null ? null : pluginInfos.get(packageName);
    }

    public void setLoadListener(PluginLoadListener listener) {
        this.loadListener = listener;
    }

    public void unloadPlugins() {
        // Plugins offering "unplug" are told before the index is cleared, since their dispatchers
        // are made from it.
        List<IDispatcher> dispatchers = getUnplugDispatchers();
        if (dispatchers != null) {
            for (IDispatcher dispatcher : dispatchers) {
                dispatcher.invoke("unplug", null, null, null);
            }
        }
        if (pluginInfos != null) {
            pluginInfos.clear();
        }
        // DispatcherUtil's state is cleared, as init does before loading.
        DispatcherUtil.clearDispatchers();
        // moduleStore is null afterwards, so isInitFailed must not be called until init runs
        // again.
        moduleStore = null;
    }

    public List<IDispatcher> getUnplugDispatchers() {
        List<IDispatcher> dispatchers = new ArrayList<IDispatcher>();
        Collection<PluginInfo> plugins = getAllPlugins();
        if (plugins != null) {
            for (PluginInfo plugin : plugins) {
                IDispatcher dispatcher = plugin.hasFunction("unplug") ? DispatcherUtil.createDispatcher(plugin) : null;
                if (dispatcher != null) {
                    dispatchers.add(dispatcher);
                }
            }
        }
        return dispatchers;
    }

    @Override
    public IDispatcher getDispatcher(String command) {
        // The first plugin in load order that lists the function wins when two offer the same
        // name.
        PluginInfo plugin = findPluginByFunction(command);
        return plugin != null ? DispatcherUtil.createDispatcher(plugin) : null;
    }

    /**
     * 返回Log dispatcher
     * 
     * @return 日志插件的dispatcher，不存在时为null
     */
    public IDispatcher getLogDispatcher() {
        IDispatcher dispatcher = null;
        if (pluginInfos != null) {
            PluginInfo plugin = pluginInfos.get(LOG_PACKAGE);
            if (plugin != null) {
                dispatcher = DispatcherUtil.createDispatcher(plugin);
            }
        }
        return dispatcher;
    }

    public PluginInfo findPluginByPackageName(String packageName) {
        return pluginInfos == null ? null : pluginInfos.get(packageName);
    }

    public PluginInfo findPluginByClassName(String className) {
        if (pluginInfos != null) {
            Set<Map.Entry<String, PluginInfo>> entries = pluginInfos.entrySet();
            for (Map.Entry<String, PluginInfo> entry : entries) {
                // Matching is by package-name prefix and the first hit in map order wins; package
                // "a.b" also matches class "a.bc.X".
                if (className.startsWith(entry.getKey())) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    public boolean init(Context context) {
        mContext = context;
        // Dispatcher state from an earlier init is cleared before anything is loaded.
        DispatcherUtil.clearDispatchers();
        String dataPath = context.getFilesDir().getParent();
        rootPath = dataPath + File.separator + UCGAMESDK_DIR;
        storePath = dataPath + File.separator + MODULES_PATH;
        downloadPath = getModulesDownloadPath();
        // The stored pid differs from the current one in each new process, so this cleanup runs
        // once per process.
        if (isNewProcess()) {
            // Optimized files of an earlier process are not trusted.
            new PluginStorage(storePath + "_opt", downloadPath + "_opt").cleanupDirs();
            saveProcessId();
        }
        if (isInitFailedTooManyTimes()) {
            // Start again from the modules shipped in the assets only.
            FileUtils.deleteDir(storePath);
            FileUtils.deleteDir(downloadPath);
        }
        // installModules runs only when ModuleStore returned a set.
        boolean result = prepareModules() && installModules();
        Map<String, PackageInfo> failed = null;
        if (pluginInfoSnapshot != null) {
            // Every picked package not in pluginInfos; for example picked {root, init, pay} with
            // pay dropped for a missing dependency gives {pay}, and init returns false.
            failed = new HashMap<String, PackageInfo>(pluginInfoSnapshot);
            failed.keySet().removeAll(pluginInfos.keySet());
            result = result && failed.isEmpty();
        }
        // Clears the snapshot and, on failure, pluginInfos, so lookups after a failed init find
        // nothing.
        onLoadFinished(result);
        loaded = result;
        if (loadListener != null) {
            // null: the modules could not be installed at all.
            loadListener.onPluginsLoaded(failed);
        }
        return result;
    }

    public boolean isInitFailed() {
        // Throws NullPointerException if init has not run or unloadPlugins cleared moduleStore.
        return moduleStore.getState() == ModuleStore.STATE_FAILED;
    }

    private boolean isNewProcess() {
        SharedPreferences pref = getSharedPrefs(mContext);
        Assertions.assertTrue(pref != null);
        int lastProcessId = pref.getInt(LAST_PROCESS_ID_KEY, 0);
        // A missing key reads as 0, so the first run counts as a new process.
        return lastProcessId != android.os.Process.myPid();
    }

    private void saveProcessId() {
        SharedPreferences pref = getSharedPrefs(mContext);
        Assertions.assertTrue(pref != null);
        pref.edit().putInt(LAST_PROCESS_ID_KEY, android.os.Process.myPid()).commit();
    }

    private String getModulesDownloadPath() {
        return mContext.getFilesDir().getParent() + File.separator + UCGAMESDK_DIR + File.separator
                + MODULES_DOWNLOAD_DIR;
    }

    /**
     * 模块安装。
     */
    private boolean prepareModules() {
        // Shipped modules come from MODULES_PATH in the assets and are stored under storePath;
        // local md5s and downloads are both checked.
        moduleStore = new ModuleStore(MODULES_PATH, storePath, downloadPath);
        pluginInfoSnapshot = moduleStore.loadPackages(mContext, true, true);
        return pluginInfoSnapshot != null;
    }

    /**
     * Installs the chosen downloads, then loads every plugin whose dependencies are all present.
     * A plugin that is dropped stays in the snapshot only, which makes it a failed one.
     */
    private boolean installModules() {
        pluginInfos = new LinkedHashMap<String, PluginInfo>();
        // Downloads are moved before the PluginInfos are built, so each one points at its store
        // path.
        if (!moduleStore.installPackages(mContext, pluginInfoSnapshot)) {
            return false;
        }
        for (PackageInfo info : pluginInfoSnapshot.values()) {
            pluginInfos.put(info.packageName, new PluginInfo(info));
        }
        // Repeats until a pass drops nothing, since removing one plugin can leave another without
        // its dependency: with C needing B and B needing a missing A, a pass that sees C first
        // keeps it and drops B, and the next pass drops C.
        for (boolean dropped = true; dropped;) {
            dropped = false;
            for (Iterator<PluginInfo> it = pluginInfos.values().iterator(); it.hasNext();) {
                PluginInfo plugin = it.next();
                // The break leaves the dependency loop after a removal, as the iterator may remove
                // an element only once.
                for (String pkgName : plugin.getDepends()) {
                    if (!pluginInfos.containsKey(pkgName)) {
                        Logger.logInfo("PluginManager", "installModules", plugin.getPackageName() + " lacks " + pkgName);
                        it.remove();
                        dropped = true;
                        break;
                    }
                }
            }
        }
        // Made after the dropped plugins are gone, so findClass only searches the ones being
        // loaded.
        pluginClassLoader = new PluginClassLoader(mContext.getClassLoader(), this);
        // Blocks until each load thread has counted down.
        if (!loadAll(pluginInfos.values(), pluginClassLoader)) {
            return false;
        }
        PluginInfo root = pluginInfos.get(ROOT_PACKAGE);
        if (root != null) {
            // The root plugin gets the context before any other dispatcher is created.
            setGlobalContext(root.getClassLoader());
        }
        initPlugins();
        return true;
    }

    /**
     * 调用各插件的入口方法。
     */
    private void initPlugins() {
        // A plugin's entry is its Dispatcher, made with the dependencies collectDependencies gathers
        // listed ahead of it. The root plugin's entry is the Dispatcher(Context) of setGlobalContext.
        Map<String, PluginInfo> ordered = new LinkedHashMap<String, PluginInfo>();
        for (PluginInfo plugin : pluginInfos.values()) {
            // Dependencies go ahead of the plugin that needs them, so each dispatcher is created
            // after those of its dependencies; init needing root yields root, then init.
            collectDependencies(plugin, ordered);
            ordered.put(plugin.getPackageName(), plugin);
        }
        for (PluginInfo plugin : ordered.values()) {
            // A plugin whose dispatcher cannot be created is removed, which makes it a failed
            // plugin in init's report.
            if (!ROOT_PACKAGE.equals(plugin.getPackageName()) && DispatcherUtil.createDispatcher(plugin) == null) {
                pluginInfos.remove(plugin.getPackageName());
            }
        }
    }

    /**
     * 加载所有的插件。
     */
    private boolean loadAll(Collection<PluginInfo> plugins, ClassLoader parentLoader) {
        // One PluginLoadTask a plugin, each on its own thread.
        CountDownLatch latch = new CountDownLatch(plugins.size());
        // One latch count per plugin; an empty collection gives a zero count and await returns at
        // once.
        for (PluginInfo plugin : plugins) {
            new Thread(new PluginLoadTask(plugin, parentLoader, latch)).start();
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            // An interrupt fails the load while the threads keep running.
            return false;
        }
        return true;
    }

    private PluginInfo findPluginByFunction(String func) {
        Collection<PluginInfo> pluginInfos = getAllPlugins();
        if (pluginInfos != null) {
            Iterator<PluginInfo> iterator = pluginInfos.iterator();
            while (iterator.hasNext()) {
                PluginInfo info = iterator.next();
                if (info.hasFunction(func)) {
                    return info;
                }
            }
        }
        return null;
    }

    public SharedPreferences getSharedPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private boolean isInitFailedTooManyTimes() {
        boolean failedTooMany;
        int failedTimes = getSharedPrefs(mContext).getInt(INIT_FAILED_TIMES_KEY, 0);
        // With MAX_INIT_FAILURES 3, the init after three failed ones starts from scratch;
        // InitPluginLoadListener keeps the count and resets it on success.
        failedTooMany = failedTimes >= MAX_INIT_FAILURES;
        if (failedTooMany) {
            // Reported through the assertion helper, then init goes on to the wipe.
            Assertions.assertTrue(false);
        }
        return failedTooMany;
    }

    @SuppressLint("NewApi")
    private void setGlobalContext(PluginClassLoaderImpl classLoader) {
        String rootDispatcherClass = ROOT_PACKAGE + ".Dispatcher";
        try {
            // The constructor call with the host context is the whole point; the instance is not
            // kept.
            Class<?> clazz = classLoader.findClass(rootDispatcherClass);
            Constructor<?> constructor = clazz.getConstructor(Context.class);
            constructor.newInstance(mContext);
        } catch (Exception e) {
            Logger.logException("", "setGlobalContext", "INNER", "", e, 2);
        }
    }

    private void collectDependencies(PluginInfo plugin, Map<String, PluginInfo> dest) {
        String[] dependencies = plugin.getDepends();
        for (String pkgName : dependencies) {
            if (!dest.containsKey(pkgName)) {
                // installModules left only plugins whose dependencies exist, so child is present;
                // the containsKey test also stops a dependency cycle from recursing forever.
                PluginInfo child = pluginInfos.get(pkgName);
                dest.put(pkgName, child);
                collectDependencies(child, dest);
            }
        }
    }

    private void onLoadFinished(boolean result) {
        // The snapshot is needed only inside init.
        pluginInfoSnapshot = null;
        if (!result) {
            pluginInfos = null;
        }
    }

}
