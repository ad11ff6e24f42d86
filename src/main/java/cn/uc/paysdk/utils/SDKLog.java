package cn.uc.paysdk.utils;

import android.util.Log;

import cn.uc.paysdk.log.Logger;

/**
 * SDK log: logcat, and errors also into the log files (Logger) with their code.
 */
public class SDKLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, int code, String msg) {
        Log.e(tag, code + ": " + msg);
        Logger.e(tag, String.valueOf(code), msg);
    }
}
