/*
 * Each write makes a new file in the info's log folder, holding the current headers (app, package,
 * version and any added later) followed by the body. Custom logs also start an upload unless
 * localSave is set. With enableJavaDump, createInstance installs a handler that counts and logs
 * each uncaught exception. It then passes the exception to the handler set before the instance was
 * built, if there was one, and onExit puts that handler back. reportCrashStats logs both counters,
 * and resetCrashStats zeroes them.
 */
package com.uc.crashsdk.export;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the maker's crash SDK (com.uc.crashsdk.export). Crash logs (uncaught Java
 * exceptions), custom logs and crash stats are written as files under the files folder and
 * uploaded by HTTP POST to the URL given; the system property crashsdk.upload.url replaces that URL
 * (for example a server on this machine's loopback).
 */
public class CrashApi {
    private final File logDir;
    private final String uploadUrl;
    private final CustomInfo info;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
    private int crashCount;
    private int customCount;

    private CrashApi(Context context, CustomInfo info, VersionInfo version, String url) {
        this.info = info;
        this.logDir = new File(context.getFilesDir(), info.mLogFolder);
        this.uploadUrl = System.getProperty("crashsdk.upload.url", url);
        logDir.mkdirs();
        headers.put("app", info.mAppId);
        headers.put("package", info.mPackageName);
        headers.put("version", version.mVersion + "-" + version.mSubVersion + "-" + version.mBuildSeq);
    }

    public static CrashApi createInstance(Context context, CustomInfo info, VersionInfo version, Object client,
            String url, boolean enableJavaDump, boolean enableNativeDump, boolean debug) {
        final CrashApi api = new CrashApi(context, info, version, url);
        if (enableJavaDump) {
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    StringWriter trace = new StringWriter();
                    e.printStackTrace(new PrintWriter(trace));
                    api.crashCount++;
                    api.write(api.info.mCrashType, "thread " + thread.getName() + "\n" + trace);
                    if (api.previous != null) {
                        api.previous.uncaughtException(thread, e);
                    }
                }
            });
        }
        return api;
    }

    private synchronized File write(String type, String body) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            sb.append(header.getKey()).append(": ").append(header.getValue()).append('\n');
        }
        sb.append('\n').append(body).append('\n');
        File file = new File(logDir, type + "_" + System.nanoTime() + ".log");
        try {
            OutputStream out = new FileOutputStream(file);
            out.write(sb.toString().getBytes("UTF-8"));
            out.close();
            return file;
        } catch (Exception e) {
            return null;
        }
    }

    public void addHeaderInfo(String key, String value) {
        headers.put(key, value);
    }

    public void setNewInstall() {
        headers.put("new_install", "true");
    }

    public void setForeground(boolean foreground) {
        headers.put("foreground", String.valueOf(foreground));
    }

    public void registerThreadToNativeLog(String threadName) {
        String threads = headers.get("threads");
        headers.put("threads", threads == null ? threadName : threads + "," + threadName);
    }

    public boolean generateCustomLog(StringBuffer log, String type, boolean silent, boolean localSave, boolean initThread) {
        customCount++;
        File file = write(type, log.toString());
        if (file != null && !localSave) {
            uploadCrashLogs();
        }
        return file != null;
    }

    public void reportCrashStats() {
        write("stats", "crash=" + crashCount + "\ncustom=" + customCount);
    }

    public void resetCrashStats() {
        crashCount = 0;
        customCount = 0;
    }

    /**
     * Posts every log file on a background thread; a file the server takes (HTTP 2xx) is deleted.
     */
    public void uploadCrashLogs() {
        final File[] files = logDir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (File file : files) {
                    try {
                        HttpURLConnection conn = (HttpURLConnection) new URL(uploadUrl + "?file=" + file.getName()).openConnection();
                        conn.setDoOutput(true);
                        conn.setRequestMethod("POST");
                        OutputStream out = conn.getOutputStream();
                        out.write(Files.readAllBytes(file.toPath()));
                        out.close();
                        if (conn.getResponseCode() / 100 == 2) {
                            file.delete();
                        }
                        conn.disconnect();
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        }, "crashsdk-upload").start();
    }

    /**
     * Gives the uncaught-exception handler back to the one set before.
     */
    public void onExit() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }
}
