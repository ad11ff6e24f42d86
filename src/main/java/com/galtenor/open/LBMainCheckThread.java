package com.galtenor.open;

final class LBMainCheckThread extends Thread {

    private final LBMain owner;

    LBMainCheckThread(LBMain main) {
        this.owner = main;
    }

    /**
     * Thread body is native; the only Java state is the owning LBMain.
     */
    @Override
    public native void run();
}
