package com.galtenor.open;

import android.content.Context;

import java.util.List;
import java.util.Map;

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

    public static native void a(String key, String value);

    private native void a(String path, String name, int size, String md5);

    public static native ConfigEntry b(String name);

    private static native String e(String encoded);

    private native String j();

    private native Map k();

    private native void l();

    public final native ConfigEntry a(String key);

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

    public final native void b(Context ctx);

    public final native void fetchRemote(HttpParams params);

    public final native Map c();

    public final native boolean c(String path);

    public final native String d();

    public final native boolean d(String name);

    public final native String e();

    public final native boolean f();

    public final native void g();

    public final native boolean h();

    public final native String i();
}
