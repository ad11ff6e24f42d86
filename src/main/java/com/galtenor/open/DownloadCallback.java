/*
 * Callback for download events; DownloadService passes the file name as taskObj.
 */
package com.galtenor.open;

public interface DownloadCallback {

    public void onStart(Object taskObj);

    public void onProgress(Object taskObj, int progress);

    public void onFinish(Object taskObj);

    public void onError(Object taskObj, int errorCode);
}
