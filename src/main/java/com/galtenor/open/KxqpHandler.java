/*
 * Forwards each message to the owner's lbMain, but only when GlobalSettings.USE_LEBIAN is set and
 * lbMain is non-null; otherwise it drops the message.
 */
package com.galtenor.open;

import android.os.Handler;
import android.os.Message;

final class KxqpHandler extends Handler {

    private final KXQP owner;

    KxqpHandler(KXQP kxqp) {
        this.owner = kxqp;
    }

    @Override
    public void handleMessage(Message msg) {
        if (GlobalSettings.USE_LEBIAN && owner.lbMain != null) {
            owner.lbMain.handleMessage(msg);
        }
    }
}
