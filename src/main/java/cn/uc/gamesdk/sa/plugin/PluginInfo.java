/*
 * Describes one plugin from its PackageInfo. The constructor reads the depend_packages and
 * functions meta-data into arrays once. The class loader is attached later through setClassLoader;
 * until then getClassLoader returns null and DispatcherUtil makes no dispatcher.
 */
package cn.uc.gamesdk.sa.plugin;

import android.content.pm.PackageInfo;
import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.IModuleInfo;

import java.util.Arrays;

/**
 * A plugin read from its APK: package, APK path, and the depend_packages and functions meta-data
 * (comma-separated lists).
 */
public class PluginInfo implements IModuleInfo {
    private final PackageInfo packageInfo;
    private final String[] depends;
    private final String[] functions;
    private PluginClassLoaderImpl classLoader;

    public PluginInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
        Bundle meta = packageInfo.applicationInfo.metaData;
        // Missing meta-data gives empty arrays, never null, so getDepends and hasFunction need no
        // null checks.
        depends = split(meta == null ? null : meta.getString("depend_packages"));
        functions = split(meta == null ? null : meta.getString("functions"));
    }

    private static String[] split(String list) {
        // Splits on commas and drops the whitespace around them. " a , b " gives ["a","b"], a null
        // or blank string gives an empty array, and "a,,b" keeps an empty item in the middle.
        return list == null || list.trim().length() == 0 ? new String[0] : list.trim().split("\\s*,\\s*");
    }

    public String getPackageName() {
        return packageInfo.packageName;
    }

    @Override
    public String getApkPath() {
        return packageInfo.applicationInfo.sourceDir;
    }

    @Override
    public PackageInfo getPackageInfo() {
        return packageInfo;
    }

    @Override
    public PluginClassLoaderImpl getClassLoader() {
        return classLoader;
    }

    public void setClassLoader(PluginClassLoaderImpl classLoader) {
        this.classLoader = classLoader;
    }

    public String[] getDepends() {
        return depends;
    }

    public boolean hasFunction(String func) {
        // An exact, case-sensitive match, found by a linear scan on each call.
        return Arrays.asList(functions).contains(func);
    }
}
