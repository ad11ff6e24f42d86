package com.galtenor.open;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 版本管理器 - 单例模式
 */
public final class VersionManager {

    private static VersionManager instance = null;
    private Context context = null;
    private String configName = null;
    private final String TAG = "VersionManager";
    private Object cacheLock = new Object();
    private PathObserver observer = null;
    private Object listLock = new Object();
    /**
     * Config entries by name; a later folder's entry replaces an earlier one of the same name.
     */
    private final Map<String, ConfigEntry> entries = new HashMap<String, ConfigEntry>();

    private VersionManager() {
    }

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public static synchronized VersionManager getInstance() {
        if (instance == null) {
            instance = new VersionManager();
        }
        return instance;
    }

    private native List a(int page, boolean passNull, HttpParams params, int pageSize);

    public static void loadConfig(String path, ConfigEntry entry) {
        // Always passes true as the async flag of the native loader.
        a(path, entry, true);
    }

    public static native void a(String path, ConfigEntry entry, boolean async);

    /**
     * Stores an app setting (such as "server", the update server's address) in the local
     * settings.cfg, where loadEntries finds it again.
     */
    public static void putSetting(String key, String value) {
        VersionManager vm = getInstance();
        synchronized (vm.listLock) {
            ConfigEntry settings = vm.entries.get("settings");
            if (settings == null) {
                settings = new ConfigEntry("settings");
                vm.entries.put("settings", settings);
            }
            settings.values.put(key, value);
            vm.write(new File(vm.dir("local"), "settings.cfg"), settings.toString());
        }
    }

    private File dir(String name) {
        File dir = name.equals("cache") ? new File(context.getCacheDir(), "lebian")
                : new File(context.getFilesDir(), "lebian/" + name);
        dir.mkdirs();
        return dir;
    }

    private void write(File file, String text) {
        try {
            Writer out = new FileWriter(file);
            out.write(text);
            out.close();
        } catch (IOException e) {
            Log.d(TAG, "write " + file + " e:" + e);
        }
    }

    /**
     * Reads the entries of every .cfg file in dir; a file that does not parse is skipped whole.
     */
    private void load(File dir, FilenameFilter filter) {
        File[] files = dir.listFiles(filter);
        for (int n = 0; files != null && n < files.length; n++) {
            try {
                BufferedReader in = new BufferedReader(new FileReader(files[n]));
                try {
                    put(ConfigEntry.parse(in));
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                Log.d(TAG, "skip " + files[n] + " e:" + e);
            }
        }
    }

    private void put(List<ConfigEntry> list) {
        synchronized (listLock) {
            for (ConfigEntry entry : list) {
                entries.put(entry.name, entry);
            }
        }
    }

    private native void a(String path, String name, int size, String md5);

    public static native ConfigEntry b(String name);

    private static native String e(String encoded);

    /**
     * The update server's address from the "server" setting, ending in '/'; null when unset.
     */
    private String getServer() {
        ConfigEntry settings = getEntry("settings");
        String server = settings == null ? null : settings.get("server");
        return server == null || server.endsWith("/") ? server : server + "/";
    }

    private native Map k();

    private native void l();

    public final ConfigEntry getEntry(String key) {
        synchronized (listLock) {
            return entries.get(key);
        }
    }

    public final native String a(long id);

    public final List listPage(int page, int pageSize) {
        // Pages without HTTP params; passNull is false in both paging helpers.
        return a(page, false, null, pageSize);
    }

    public final List listPageWithParams(int page, HttpParams params) {
        // pageSize is fixed at -1 whenever params are supplied.
        return a(page, false, params, -1);
    }

    public final native List a(HttpParams params);

    public final void init(Context ctx) {
        this.context = ctx;
        // Only fills GameUtil's context when it has none, so a context set earlier is kept.
        if (GameUtil.getInstance().getContext() == null) {
            GameUtil.getInstance().setContext(ctx);
        }
    }

    public final native void b();

    /**
     * (Re)loads the entries from the .cfg files of the local, cache, server and version folders,
     * in that order.
     */
    public final void loadEntries(Context ctx) {
        init(ctx);
        synchronized (listLock) {
            entries.clear();
        }
        load(dir("local"), new LocalCfgFilter(this));
        load(dir("cache"), new CacheCfgFilter(this));
        load(dir("server"), new ServerCfgFilter(this));
        load(dir("version"), new VersionCfgFilter(this));
    }

    /**
     * Asks the update server (the "server" setting; nothing happens without one) for the version
     * answer and its remote config. The old answer is dropped first, so the version folder holds
     * an answer only when the server gave one: the "update" entry goes to the version folder, the
     * other entries to the server folder.
     */
    public final void fetchRemote(HttpParams params) {
        String server = getServer();
        if (server == null) {
            return;
        }
        File versionDir = dir("version");
        File[] old = versionDir.listFiles(new VersionCfgFilter(this));
        for (int n = 0; old != null && n < old.length; n++) {
            old[n].delete();
        }
        synchronized (listLock) {
            entries.remove("update");
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(server + "version?" + GameUtil.getInfoQuery(context)).openConnection();
            conn.setConnectTimeout(HttpConnectionParams.getConnectionTimeout(params));
            conn.setReadTimeout(HttpConnectionParams.getSoTimeout(params));
            StringBuilder body = new StringBuilder();
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            for (String line; (line = in.readLine()) != null; ) {
                body.append(line).append('\n');
            }
            in.close();
            List<ConfigEntry> list = ConfigEntry.parse(new BufferedReader(new StringReader(body.toString())));
            StringBuilder remote = new StringBuilder();
            for (ConfigEntry entry : list) {
                if (entry.name.equals("update")) {
                    write(new File(versionDir, context.getPackageName() + ".cfg"), entry.toString());
                } else {
                    remote.append(entry);
                }
            }
            write(new File(dir("server"), "remote.cfg"), remote.toString());
            put(list);
        } catch (IOException e) {
            Log.d(TAG, "fetchRemote e:" + e);
        }
    }

    public final native Map c();

    public final native boolean c(String path);

    /**
     * The folder of the version answer.
     */
    public final String getVersionDir() {
        return dir("version").getPath();
    }

    public final native boolean d(String name);

    public final native String e();

    public final native boolean f();

    public final native void g();

    public final native boolean h();

    public final native String i();
}
