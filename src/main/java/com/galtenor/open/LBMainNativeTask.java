/*
 * Runnable whose run is native; it keeps only its LBMain owner.
 */
package com.galtenor.open;

final class LBMainNativeTask implements Runnable {

    private final LBMain owner;

    LBMainNativeTask(LBMain main) {
        this.owner = main;
    }

    @Override
    public native void run();
}
