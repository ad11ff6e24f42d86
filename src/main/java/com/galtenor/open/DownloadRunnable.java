package com.galtenor.open;

final class DownloadRunnable implements Runnable {

    private final DownloadComponentService service;

    DownloadRunnable(DownloadComponentService svc) {
        this.service = svc;
    }

    /**
     * Five minutes passed without progress: state 3 makes the running download stop.
     */
    @Override
    public void run() {
        service.a(3);
    }
}
