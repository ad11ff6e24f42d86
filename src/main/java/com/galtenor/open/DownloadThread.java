/*
 * Thread that carries a download service, a VersionManager and seven option values into a native
 * run method; the Java side only stores them.
 */
package com.galtenor.open;

final class DownloadThread extends Thread {

    private final DownloadComponentService service;
    private final VersionManager versionManager;
    private final boolean autoStart;
    private final int timeoutSec;
    private final boolean wifiOnly;
    private final boolean resume;
    private final boolean force;
    private final boolean verify;
    private final boolean notify;

    DownloadThread(DownloadComponentService svc, VersionManager vm, boolean startNow,
                   int timeout, boolean wifi, boolean resumeOn, boolean forceOn,
                   boolean verifyOn, boolean notifyOn) {
        this.service = svc;
        this.versionManager = vm;
        this.autoStart = startNow;
        this.timeoutSec = timeout;
        this.wifiOnly = wifi;
        this.resume = resumeOn;
        this.force = forceOn;
        this.verify = verifyOn;
        this.notify = notifyOn;
    }

    /**
     * Native. As with any Thread, calling start twice throws IllegalThreadStateException, so each
     * run needs a new DownloadThread.
     */
    @Override
    public native void run();
}
