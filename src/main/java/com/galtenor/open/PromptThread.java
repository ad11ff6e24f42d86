package com.galtenor.open;

final class PromptThread extends Thread {

    private final PromptActivity activity;
    private final ConfigEntry request;

    PromptThread(PromptActivity pa, ConfigEntry entry) {
        this.activity = pa;
        this.request = entry;
    }

    /**
     * Thread body is native; activity and request are fixed at construction.
     */
    @Override
    public native void run();
}
