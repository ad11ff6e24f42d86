package com.galtenor.open;

final class DownloadTimeoutRunnable implements Runnable {

    private final DownloadComponentService service;

    DownloadTimeoutRunnable(DownloadComponentService svc) {
        this.service = svc;
    }

    /**
     * Five minutes passed without progress: state 3 makes the running download stop.
     */
    @Override
    public void run() {
        service.stopWatch(3);
    }
}
