/*
 * Carries the settings of one download task into a native run method; the Java side only stores
 * them.
 */
package com.galtenor.open;

import android.content.Intent;

final class DownloadTaskRunnable implements Runnable {

    private final DownloadComponentService service;
    private final String url;
    private final String savePath;
    private final String tempPath;
    private final VersionManager versionManager;
    private final int taskId;
    private final Intent intent;
    private final boolean silent;
    private final String title;
    private final String message;
    private final String packageName;
    private final boolean resumeEnabled;
    private final boolean forceReload;
    private final String cacheKey;
    private final String cacheDir;
    private final GameUtil gameUtil;
    private final String appId;
    private final int retryCount;
    private final String signature;
    private final String versionTag;

    DownloadTaskRunnable(DownloadComponentService svc, String dlUrl, String dest, String temp,
                         VersionManager vm, int id, Intent dlIntent, boolean isSilent,
                         String dlTitle, String dlMessage, String pkg, boolean resume,
                         boolean force, String key, String path, GameUtil gu,
                         String appName, int retries, String sig, String ver) {
        // Every argument is stored as given in a final field, with no checks, so nulls are
        // accepted and one instance always describes one fixed task.
        this.service = svc;
        this.url = dlUrl;
        this.savePath = dest;
        this.tempPath = temp;
        this.versionManager = vm;
        this.taskId = id;
        // The Intent is kept by reference, so changes the caller makes to its extras later are
        // visible to run.
        this.intent = dlIntent;
        this.silent = isSilent;
        this.title = dlTitle;
        this.message = dlMessage;
        this.packageName = pkg;
        this.resumeEnabled = resume;
        this.forceReload = force;
        this.cacheKey = key;
        this.cacheDir = path;
        this.gameUtil = gu;
        this.appId = appName;
        this.retryCount = retries;
        this.signature = sig;
        this.versionTag = ver;
    }

    /**
     * Implemented natively through JNI, so the native library must be loaded before a thread runs
     * this, or an UnsatisfiedLinkError is thrown.
     */
    @Override
    public native void run();
}
