/*
 * Routes SDK log lines. Each call asks PluginManager for a log dispatcher. If there is one, it
 * receives a "log" command with tag, method, message, level and any stack trace; otherwise the
 * line is printed to logcat.
 */
package cn.uc.gamesdk.sa.logs;

import android.os.Bundle;
import android.util.Log;

import cn.uc.gamesdk.sa.iface.IDispatcher;
import cn.uc.gamesdk.sa.plugin.PluginManager;

/**
 * SDK日志：有日志插件时交给它的dispatcher，否则写到logcat。
 */
public class Logger {

    public static void logInfo(String tag, String method, String msg) {
        log(tag, method, msg, null, Log.INFO);
    }

    public static void logException(String tag, String method, String type, String msg, Throwable e, int level) {
        log(tag, method, type + " " + msg, e, level);
    }

    private static void log(String tag, String method, String msg, Throwable e, int level) {
        // The dispatcher is looked up on every call, so logging moves to the plugin as soon as
        // PluginManager returns one.
        IDispatcher dispatcher = PluginManager.getInstance().getLogDispatcher();
        if (dispatcher == null) {
            // The logcat priority depends only on whether there is a throwable: WARN with one,
            // INFO without. An error-level call without a throwable therefore prints as INFO.
            Log.println(e == null ? Log.INFO : Log.WARN, tag, method + ": " + msg + (e == null ? "" : "\n" + Log.getStackTraceString(e)));
            return;
        }
        Bundle params = new Bundle();
        params.putString("tag", tag);
        params.putString("method", method);
        params.putString("msg", msg);
        params.putInt("level", level);
        if (e != null) {
            params.putString("exception", Log.getStackTraceString(e));
        }
        // Activity and callback are null, so the log plugin has no way to reply.
        dispatcher.invoke("log", params, null, null);
    }
}
