/*
 * Gathers app and device facts for the update flow, both as a lazily created singleton and as
 * static helpers. Build facts come from BuildInfo.getAllInfos and are cached in versionInfo by
 * loadInfos. Only getCompVersion and getCurrentMainVersion force a reload; the other getters reuse
 * the cache and fall back to defaults when it is null. fillInfoMap puts package, version,
 * platform, channel, OS, model, screen and network into infoMap, and getInfoQuery turns that map
 * into a URL query. Instance methods use the context, so setContext must come first, and
 * postMessage forwards messages only after setHandler.
 */
package com.galtenor.open;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

public class GameUtil {
    /**
     * Created on first use by the synchronized getInstance; the private constructor leaves no
     * other way to create one.
     */
    public static GameUtil instance = null;
    public static final Object instanceLock = new Object();
    public static final Object fileLock = new Object();
    public static final String[] assetPaths = {
            "assets/background.png",
            "assets/main.jar",
            "assets/kxqpplatform.jar",
            "assets/logid",
            "assets/lbpkid",
            "assets/origFiles.txt",
            "assets/origFilesVer.txt",
            "assets/extract"
    };
    /**
     * Cache of BuildInfo.getAllInfos. It stays null until the first load, or whenever getAllInfos
     * returns null.
     */
    private static Map versionInfo = null;
    /**
     * Every read and write of this map in the class happens inside synchronized (infoMap), so a
     * fill and a query never interleave.
     */
    private static final Map infoMap = new InfoMap();
    /**
     * Caches the sub-channel text after its first computation.
     */
    private static final Map channelMap = new ChannelMap();
    private static final String[] metaInfoPaths = {"META-INF/cychannel", "META-INF/cyversion"};

    private Context context = null;
    private Handler handler = null;
    private String shellVersion = null;
    private String spareDomain = null;
    private String chInfo = null;
    private boolean initialized = false;
    private boolean silent = false;
    private boolean dirty = false;
    /**
     * Takes the VersionManager singleton at construction; setContext calls its init.
     */
    private VersionManager shellConfig = VersionManager.getInstance();

    private static String getSdkVersion() {
        // Each of the three Build readers returns "" if reading its fields throws.
        String level = "";
        try {
            level = Integer.toString(Build.VERSION.SDK_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return level;
    }

    private static String getOsRelease() {
        String version = "";
        try {
            version = Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    private static String getDeviceModel() {
        String model = "";
        try {
            model = Build.BRAND + " " + Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    /**
     * On API 8 and below, free space is available blocks times block size. For example, 4096-byte
     * blocks times 1000 free blocks gives 4,096,000 bytes. The block size is taken as a long, so
     * large volumes do not overflow int.
     */
    public static long getFreeSpace2(File dir) {
        long freeSpace;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            StatFs stat = new StatFs(dir.getPath());
            long blockSize = stat.getBlockSize();
            freeSpace = blockSize * stat.getAvailableBlocks();
        } else {
            // A path that is not a directory, for example a file like /sdcard/dl/game.apk, is
            // measured at its parent, /sdcard/dl. File.getFreeSpace returns 0 when the path names
            // no partition.
            File target = dir;
            if (!target.isDirectory()) {
                target = dir.getParentFile();
            }
            freeSpace = target.getFreeSpace();
        }
        return freeSpace;
    }

    /**
     * Does the same as getFreeSpace2, taking the location as a string path.
     */
    public static long getFreeSpaceAt(String path) {
        long freeSpace;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            StatFs stat = new StatFs(path);
            long blockSize = stat.getBlockSize();
            freeSpace = blockSize * stat.getAvailableBlocks();
        } else {
            File dir = new File(path);
            File target = dir;
            if (!target.isDirectory()) {
                target = dir.getParentFile();
            }
            freeSpace = target.getFreeSpace();
        }
        return freeSpace;
    }

    // Accessors used by the helper classes of this package.
    static Context getContext(GameUtil util) {
        return util.context;
    }

    public static synchronized GameUtil getInstance() {
        if (instance == null) {
            instance = new GameUtil();
        }
        return instance;
    }

    public static void sendUpdateInfo(Context context, int infoId) {
        Log.d("GameUtil", "sendUpdateInfo infoId:" + infoId);
        Intent intent = new Intent("com.galtenor.open.action.updateInfo");
        // setPackage limits delivery to receivers inside this app; the id travels in the "result"
        // extra.
        intent.setPackage(context.getPackageName());
        intent.putExtra("result", infoId);
        context.sendBroadcast(intent);
    }

    private static void loadInfos(Context context, boolean force) {
        // Loads on the first call, after a null result, or whenever force is true; otherwise the
        // cached map is kept.
        if (versionInfo == null || force) {
            versionInfo = BuildInfo.getAllInfos(context);
        }
    }

    public static native void a(File srcDir, File dstDir);

    static void addToZip(File inputFile, ZipOutputStream zipOutput, String entryName) {
        b(inputFile, zipOutput, entryName);
    }

    public static native boolean a(Context context, String path);

    public static native String b(String key);

    private static native void b(File inputFile, ZipOutputStream zipOutput, String entryName);

    public static boolean isNetworkConnected(Context context) {
        // Returns false for a null context or when there is no active network.
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.isConnected();
            }
        }
        return false;
    }

    static boolean clearDirty(GameUtil util) {
        util.dirty = false;
        return false;
    }

    public static String getVersionName(Context context) {
        loadInfos(context, false);
        // Gives "" only when the map is null; a map without "vername" returns null.
        return versionInfo != null ? (String) versionInfo.get("vername") : "";
    }

    static boolean isSilent(GameUtil util) {
        return util.silent;
    }

    static VersionManager getShellConfig(GameUtil util) {
        return util.shellConfig;
    }

    public static String getVersionCode(Context context) {
        loadInfos(context, false);
        // The default is "0" when there is no map.
        return versionInfo != null ? (String) versionInfo.get("vercode") : "0";
    }

    public static String getPlatform(Context context) {
        loadInfos(context, false);
        // The default is "1" when there is no map or the map has no "platform" entry.
        return (versionInfo == null || !versionInfo.containsKey("platform")) ? "1" : (String) versionInfo.get("platform");
    }

    static boolean clearInitialized(GameUtil util) {
        util.initialized = false;
        return false;
    }

    public static String getDeviceId2(Context context) {
        String deviceId;
        try {
            // Any exception, such as a missing phone-state permission, yields "".
            deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = "";
        }
        return deviceId;
    }

    /**
     * Fills infoMap with the device and build info the update server is told about.
     */
    public static void fillInfoMap(Context context) {
        synchronized (infoMap) {
            // Example values: pkg is the package name, vercode is the string from BuildInfo, and
            // screen is something like "1080x1920".
            infoMap.put("pkg", context.getPackageName());
            infoMap.put("vercode", getVersionCode(context));
            infoMap.put("vername", getVersionName(context));
            infoMap.put("platform", getPlatform(context));
            // getChannelInfo runs on the singleton and reads its context, so setContext must have
            // run unless versionInfo is already cached.
            infoMap.put("ch", getInstance().getChannelInfo());
            infoMap.put("sdk", getSdkVersion());
            infoMap.put("os", getOsRelease());
            infoMap.put("model", getDeviceModel());
            infoMap.put("screen", getScreenSize(context));
            infoMap.put("net", getNetworkType(context));
        }
    }

    /**
     * infoMap as a URL query ("pkg=...&vercode=..."), filled first.
     */
    public static String getInfoQuery(Context context) {
        fillInfoMap(context);
        StringBuilder query = new StringBuilder();
        synchronized (infoMap) {
            for (Object key : infoMap.keySet()) {
                try {
                    // The first pair gets no "&" before it. Values are URL-encoded as UTF-8 but
                    // keys are not, so a model "Brand X" becomes "model=Brand+X". UTF-8 is always
                    // supported, so the catch does not run for this charset.
                    query.append(query.length() == 0 ? "" : "&").append(key).append('=')
                            .append(java.net.URLEncoder.encode(String.valueOf(infoMap.get(key)), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return query.toString();
    }

    public static native void k(Context context);

    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getSubscriberId2(Context context) {
        String imsi;
        try {
            imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
            imsi = "";
        }
        return imsi;
    }

    public static String getSpareDomain(Context context) {
        String domain = null;
        try {
            // MODE_MULTI_PROCESS on API 11 and later makes the read see writes from other
            // processes. A missing key gives "", and an exception gives null.
            domain = context.getSharedPreferences("excl_lb_domain",
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                    .getString("spareDomainOpen", "");
        } catch (Exception e) {
            Log.d("GameUtil", "getSpareDomain e:" + e);
        }
        return domain;
    }

    public static int getCompVersion(Context context) {
        loadInfos(context, true);
        // Forces a reload. The "compver" entry must be present and numeric, or parseInt throws.
        return Integer.parseInt(versionInfo != null ? (String) versionInfo.get("compver") : "0");
    }

    public static native boolean m(Context context);

    public static String getTopActivityClass(Context context) {
        String topClass = null;
        ActivityManager am = (ActivityManager) context.getSystemService("activity");
        // Only the top task is requested; when the list is empty, the result is null.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            topClass = tasks.get(0).topActivity.getClassName();
        }
        return topClass;
    }

    private static String getScreenSize(Context context) {
        String size = "";
        try {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            size = displayMetrics.widthPixels + "x" + displayMetrics.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    private static String getNetworkType(Context context) {
        String type = "";
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                // Joins type and subtype names, so a mobile LTE link gives "MOBILELTE" and Wi-Fi,
                // which has an empty subtype, gives "WIFI".
                type = networkInfo.getTypeName() + networkInfo.getSubtypeName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    public static void doNothing() {
    }

    static Map getInfoMap() {
        return infoMap;
    }

    private static native String z();

    public final void setContext(Context context) {
        this.context = context;
        shellConfig.init(context);
    }

    public final void setHandler(Handler handler) {
        this.handler = handler;
    }

    public final void postMessage(Message message) {
        // Without a handler, the message is dropped.
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    public final void setSilent(boolean silent) {
        this.silent = silent;
    }

    public final boolean isInitialized() {
        return this.initialized;
    }

    public final native boolean b(boolean flag);

    public final int getArchiveVersionCode(String path) {
        int versionCode = 0;
        try {
            // Returns 0 when the archive cannot be parsed, because the null result throws and the
            // exception is swallowed.
            versionCode = context.getPackageManager().getPackageArchiveInfo(path,
                    PackageManager.GET_ACTIVITIES).versionCode;
        } catch (Exception e) {
        }
        return versionCode;
    }

    public final void markDirty() {
        this.dirty = true;
    }

    public native boolean copyMetaInfo(String path1, String path2, String name);

    public final PackageInfo getArchiveInfo(String path) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            // Returns null when the file is not a readable package archive.
            info = pm.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public final boolean isDirty() {
        return this.dirty;
    }

    public final Context getContext() {
        return this.context;
    }

    public final native Bundle e(String key);

    public final void saveShellVersion(String version) {
        // A null or blank version is ignored, and commit writes synchronously.
        if (version != null && version.trim().length() > 0) {
            context.getSharedPreferences("excl_lb_shell",
                    Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS)
                    .edit().putString("currentShellVersion", version).commit();
        }
    }

    public final native String g();

    public final native String h();

    public final int getMainChannel() {
        // Falls back to "0" only when versionInfo is null; the stored value must parse as an int.
        String channel = "0";
        loadInfos(context, false);
        if (versionInfo != null) {
            channel = (String) versionInfo.get("apkmainch");
        }
        if (channel.equals("0")) {
            channel = "0";
        }
        return Integer.parseInt(channel);
    }

    public final int getSubChannel() {
        loadInfos(context, false);
        return Integer.parseInt(versionInfo != null ? (String) versionInfo.get("apksubch") : "0");
    }

    /**
     * The sub channel part of the channel info ("_" and the sub channel), kept in channelMap.
     */
    public final String getSubChannelInfo() {
        synchronized (channelMap) {
            // Computed once: sub channel 7 is cached as "_7", and later calls return that even
            // after versionInfo reloads.
            if (!channelMap.containsKey("apksubch")) {
                channelMap.put("apksubch", "_" + getSubChannel());
            }
            return (String) channelMap.get("apksubch");
        }
    }

    /**
     * Joins the main channel number with the text from getSubChannelInfo(). For example, channel 3 becomes "3"
     * followed by that text.
     */
    public final String getChannelInfo() {
        // Main channel 3 with sub channel 7 gives "3_7".
        return getMainChannel() + getSubChannelInfo();
    }

    public final String loadChInfo() {
        // Returns null until saveChInfo has stored a value.
        return context.getSharedPreferences("excl_lb_chInfo", Context.MODE_PRIVATE)
                .getString("chinfo", null);
    }

    public final void saveChInfo() {
        // Stores the current getChannelInfo text as the value loadChInfo returns later.
        context.getSharedPreferences("excl_lb_chInfo", Context.MODE_PRIVATE)
                .edit().putString("chinfo", getChannelInfo()).commit();
    }

    public final native void o();

    public final int getOtaVersion() {
        loadInfos(context, false);
        return Integer.parseInt(versionInfo != null ? (String) versionInfo.get("otaver") : "0");
    }

    public final boolean isMobileNetwork() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
            NetworkInfo info = cm.getActiveNetworkInfo();
            // True only when a connected active network is of mobile type; any exception gives
            // false.
            return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public final int getCurrentPid() {
        String packageName = context.getPackageName();
        int pid = -1;
        ActivityManager am = (ActivityManager) context.getSystemService("activity");
        // Matches the process named after the package, which is the app's main process; if there
        // is no match, the result is -1.
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.processName.equals(packageName)) {
                pid = info.pid;
                break;
            }
        }
        return pid;
    }

    public final native void s();

    private GameUtil() {
    }

    public final native void t();

    public final native void u();

    public final String getCurrentMainVersion() {
        // Forces a reload so the value reflects the current build info; defaults to "0" when there
        // is no map.
        loadInfos(context, true);
        return versionInfo != null ? (String) versionInfo.get("currmainver") : "0";
    }

    public final native void x();
}
