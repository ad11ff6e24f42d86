package com.galtenor.open;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class BGServiceHandler extends Handler {

    private final BGService service;

    public BGServiceHandler(BGService bgService, Looper looper) {
        // Bound to the given looper, so messages run on that thread, not the caller's.
        super(looper);
        this.service = bgService;
    }

    @Override
    public native void handleMessage(Message msg);
}
