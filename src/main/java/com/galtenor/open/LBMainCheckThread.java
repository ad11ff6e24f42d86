package com.galtenor.open;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

import java.io.File;

final class LBMainCheckThread extends Thread {

    private final LBMain owner;

    LBMainCheckThread(LBMain main) {
        this.owner = main;
    }

    /**
     * The version check: loads the config, asks the update server, and posts the answer through
     * GameUtil's handler: 1 no newer version, 2 a newer one (forced when the entry says force=1),
     * 3 when the server gave no usable answer.
     */
    @Override
    public void run() {
        VersionManager vm = LBMain.getVersionManager(owner);
        Context context = owner.activity.getApplicationContext();
        vm.loadEntries(context);
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        HttpConnectionParams.setSoTimeout(params, 15000);
        vm.fetchRemote(params);
        Message msg = new Message();
        msg.what = 3;
        File[] answers = new File(vm.getVersionDir()).listFiles(new ServiceCfgFilter(this));
        ConfigEntry update = vm.getEntry("update");
        try {
            if (answers != null && answers.length > 0 && update != null) {
                int status = Integer.parseInt(update.get("vercode")) <= Integer.parseInt(GameUtil.getVersionCode(context))
                        ? GameState.NO_UPDATE : "1".equals(update.get("force")) ? GameState.FORCED_UPDATE : GameState.UPDATE;
                msg.obj = new GameState(status, update);
                msg.what = status == GameState.NO_UPDATE ? 1 : 2;
            }
        } catch (NumberFormatException e) {
            Log.d("KXQP", "check: bad answer " + e);
        }
        GameUtil.getInstance().postMessage(msg);
    }
}
