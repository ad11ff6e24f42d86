package com.galtenor.open;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Message;

/**
 * Holds its LBMain so onReceive can act on it.
 */
final class MainReceiver extends BroadcastReceiver {
    final LBMain owner;

    MainReceiver(LBMain owner) {
        super();
        this.owner = owner;
    }

    /**
     * Network back while the network dialog shows: check again. Download progress: moves the
     * screen's bar and text; at 100 the file is checked off the UI thread. A download error:
     * "space" says there is too little room, anything else that the download failed.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            if (LBMain.isDialogShown(owner) && GameUtil.isNetworkConnected(context)) {
                owner.refresh();
            }
        } else if ("com.galtenor.open.download.progress".equals(action)) {
            int progress = intent.getIntExtra("progress", 0);
            LBMain.showProgress(owner, new ProgressInfo(progress,
                    LBMain.getResources(owner).getString(R$string.lebian_download_progress, progress)));
            if (progress == 100) {
                new DownloadCheckThread(owner, LBMain.getVersionManager(owner)).start();
            }
        } else if ("com.galtenor.open.download.error".equals(action)) {
            Message msg = owner.handler.obtainMessage(7);
            msg.arg1 = "space".equals(intent.getStringExtra("error"))
                    ? R$string.lebian_dl_space_not_enough : R$string.lebian_ds_error_dload_failed;
            owner.handler.sendMessage(msg);
        }
    }
}
