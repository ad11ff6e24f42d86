package com.galtenor.open;

/**
 * Process-wide switches of the shell.
 */
public final class GlobalSettings {
    /**
     * When on, KXQP hands its lifecycle and keys to LBMain.
     */
    public static boolean USE_LEBIAN = true;
}
