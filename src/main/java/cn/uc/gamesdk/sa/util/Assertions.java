package cn.uc.gamesdk.sa.util;

import android.util.Log;

/**
 * Checks that report a broken assumption with its stack trace but never throw.
 */
public class Assertions {
    public static void assertTrue(boolean condition) {
        if (!condition) {
            Log.e("Assertions", "assertion failed", new Throwable());
        }
    }
}
