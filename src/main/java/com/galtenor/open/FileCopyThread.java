/*
 * Thread that keeps a source path, a target path and a package name for native code. Its native
 * helpers a and b each take a File and a target string and return an int.
 */
package com.galtenor.open;

import java.io.File;

public final class FileCopyThread extends Thread {

    private String sourcePath = null;
    private String targetPath = null;
    private String packageName = null;
    /**
     * Starts false and is set again in the constructor, before native run sees it.
     */
    private boolean running = false;
    final GameUtil gameUtil;

    public FileCopyThread(GameUtil gu, String src, String dst, String pkg) {
        this.gameUtil = gu;
        this.sourcePath = src;
        this.targetPath = dst;
        this.packageName = pkg;
        this.running = false;
    }

    private native int a(File src, String dst);

    private native int b(File src, String dst);

    @Override
    public native void run();
}
