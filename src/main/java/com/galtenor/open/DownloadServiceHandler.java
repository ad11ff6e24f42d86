/*
 * Handler built on the creating thread's looper, so that thread needs one; it drops every message
 * it receives.
 */
package com.galtenor.open;

import android.os.Handler;
import android.os.Message;

final class DownloadServiceHandler extends Handler {

    private final DownloadComponentService service;

    DownloadServiceHandler(DownloadComponentService svc) {
        this.service = svc;
    }

    @Override
    public void handleMessage(Message msg) {
    }
}
