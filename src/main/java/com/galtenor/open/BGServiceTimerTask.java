package com.galtenor.open;

import java.util.TimerTask;

final class BGServiceTimerTask extends TimerTask {

    private final BGService service;

    BGServiceTimerTask(BGService bgService) {
        this.service = bgService;
    }

    @Override
    public native void run();
}
