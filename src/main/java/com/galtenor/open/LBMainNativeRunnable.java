/*
 * Runnable with a native run method; it stores only its LBMain owner.
 */
package com.galtenor.open;

final class LBMainNativeRunnable implements Runnable {

    private final LBMain owner;

    LBMainNativeRunnable(LBMain main) {
        this.owner = main;
    }

    @Override
    public native void run();
}
