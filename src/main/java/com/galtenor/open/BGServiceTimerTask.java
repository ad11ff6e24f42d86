package com.galtenor.open;

import java.util.TimerTask;

final class BGServiceTimerTask extends TimerTask {

    final BGService service;

    BGServiceTimerTask(BGService bgService) {
        this.service = bgService;
    }

    /**
     * Runs on the timer's thread; the check is started from the main thread, once at a time.
     */
    @Override
    public void run() {
        if (!BGService.isRunning()) {
            BGService.getMainHandler(service).post(new TimerTaskRunnable(this));
        }
    }
}
