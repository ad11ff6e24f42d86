/*
 * Logs the owner's activity and finishes it on whatever thread runs this; the activity must be
 * non-null.
 */
package com.galtenor.open;

import android.util.Log;

final class FinishActivityRunnable implements Runnable {

    private final LBMain owner;

    FinishActivityRunnable(LBMain main) {
        this.owner = main;
    }

    @Override
    public void run() {
        Log.d("KXQP", "FinishCallBack: finish activity kxqp=" + owner.activity);
        owner.activity.finish();
    }
}
