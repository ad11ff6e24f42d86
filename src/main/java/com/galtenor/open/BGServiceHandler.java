/*
 * Runs BGService's queued intents on the looper it is given, passing download intents to the
 * service's download loader and ignoring all other actions.
 */
package com.galtenor.open;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class BGServiceHandler extends Handler {

    private final BGService service;

    public BGServiceHandler(BGService bgService, Looper looper) {
        super(looper);
        this.service = bgService;
    }

    /**
     * A download intent from onStartCommand goes to DownloadService.
     */
    @Override
    public void handleMessage(Message msg) {
        Intent intent = (Intent) msg.obj;
        // Comparing from the constant side keeps an intent with a null action from throwing; such
        // an intent is dropped.
        if ("com.galtenor.open.action.download".equals(intent.getAction())) {
            BGService.getDownloadLoader(service).startDownload(intent);
        }
    }
}
