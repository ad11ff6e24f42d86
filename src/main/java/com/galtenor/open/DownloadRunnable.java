package com.galtenor.open;

final class DownloadRunnable implements Runnable {

    private final DownloadComponentService service;

    DownloadRunnable(DownloadComponentService svc) {
        this.service = svc;
    }

    @Override
    public native void run();
}
