/*
 * Runnable with a native run method; it holds only its LBMain owner.
 */
package com.galtenor.open;

final class LBMainCleanupRunnable implements Runnable {

    private final LBMain owner;

    LBMainCleanupRunnable(LBMain main) {
        this.owner = main;
    }

    @Override
    public native void run();
}
