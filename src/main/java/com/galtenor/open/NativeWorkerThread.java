package com.galtenor.open;

final class NativeWorkerThread extends Thread {

    private final LBMain owner;
    private final VersionManager versionManager;

    NativeWorkerThread(LBMain main, VersionManager vm) {
        this.owner = main;
        this.versionManager = vm;
    }

    /**
     * Thread body is native; Java only stores owner and the VersionManager.
     */
    @Override
    public native void run();
}
