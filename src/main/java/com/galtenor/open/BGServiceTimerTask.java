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
        if (!BGService.access$900()) {
            BGService.access$1700(service).post(new TimerTaskRunnable(this));
        }
    }
}
