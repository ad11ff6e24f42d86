/*
 * Thin wrapper that gives subclasses such as DownloadService preferences, system services and
 * broadcasts through one stored context.
 */
package com.galtenor.open;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * 上下文辅助类
 */
public class ContextHelper {

    /**
     * It is package-private and not final, so code in this package can read or replace it, and
     * every method below uses it.
     */
    Context context;

    public ContextHelper(Context ctx) {
        context = ctx;
    }

    public final SharedPreferences getPrefs(String name, int mode) {
        return context.getSharedPreferences(name, mode);
    }

    public final Object getSystemServiceByName(String name) {
        return context.getSystemService(name);
    }

    public final void broadcast(Intent intent) {
        context.sendBroadcast(intent);
    }
}
