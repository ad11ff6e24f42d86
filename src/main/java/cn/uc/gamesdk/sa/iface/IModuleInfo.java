/*
 * A loaded plugin's APK path, package info and DexClassLoader. PluginInfo returns a null loader
 * until one is set.
 */
package cn.uc.gamesdk.sa.iface;

import android.content.pm.PackageInfo;

import dalvik.system.DexClassLoader;

/**
 * 已加载插件的信息，ActivityProxy由它取得类加载器和APK路径。
 */
public interface IModuleInfo {
    String getApkPath();

    PackageInfo getPackageInfo();

    DexClassLoader getClassLoader();
}
