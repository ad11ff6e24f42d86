package com.galtenor.open;

/**
 * Layout resource ids of type 0x03; 2130903040 is 0x7F030000.
 */
public final class R$layout {
    public static final int lebian_download_notification = 2130903041;
    public static final int lebian_main = 2130903042;
}
