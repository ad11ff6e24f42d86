/*
 * Watches a path for deletions only and hands each event to native onEvent, keeping the file name,
 * type and origin path for it.
 */
package com.galtenor.open;

import android.os.FileObserver;
import android.util.Log;

/**
 * 路径观察器
 */
public final class PathObserver extends FileObserver {

    private String fileName = null;
    private int type = 0;
    private String originPath = null;

    public PathObserver(String path, String file, int eventType, String origin) {
        // The DELETE mask covers entries removed inside a watched directory. startWatching must be
        // called before any event arrives.
        super(path, FileObserver.DELETE);
        this.fileName = file;
        this.type = eventType;
        this.originPath = origin;
        Log.d("FileListener", "path=" + path + " file:" + file + " type:" + eventType);
    }

    @Override
    public native void onEvent(int eventType, String path);
}
