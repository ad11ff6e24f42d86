/*
 * Marks BGService as running before starting the domain check, so the timer task skips its ticks
 * until the flag is cleared.
 */
package com.galtenor.open;

final class TimerTaskRunnable implements Runnable {

    private final BGServiceTimerTask task;

    TimerTaskRunnable(BGServiceTimerTask timerTask) {
        this.task = timerTask;
    }

    @Override
    public void run() {
        BGService.setRunning(true);
        BGService.startDomainCheck(task.service);
    }
}
