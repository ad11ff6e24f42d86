package com.galtenor.open;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

final class DownloadCheckThread extends Thread {

    private final LBMain owner;
    private final VersionManager versionManager;

    DownloadCheckThread(LBMain main, VersionManager vm) {
        this.owner = main;
        this.versionManager = vm;
    }

    /**
     * After a download: checks the file's md5, applies a patch to the installed APK when the
     * server offered one, and posts 6 (install, obj the APK path) or 7 (failed, arg1 the reason).
     */
    @Override
    public void run() {
        // DownloadComponentService makes a Handler, which needs a looper on this thread.
        Looper.prepare();
        // The offer the user took; the manager's entry may be refetched meanwhile by BGService.
        ConfigEntry update = LBMain.getGameState(owner).update;
        String path = LBMain.downloadPath(owner, update.get("file"));
        Context context = owner.activity.getApplicationContext();
        Message msg = new Message();
        msg.what = 7;
        if (!LBMain.checkMd5(owner, path, update.get("md5"), update.get("vername"), null)) {
            msg.arg1 = R$string.lebian_MD5_mismatch;
        } else if ("1".equals(update.get("patch"))) {
            String target = path + ".apk";
            if (new DownloadComponentService(null, context).upgradeByPatch(context.getApplicationInfo().sourceDir, path,
                    target, update.get("newmd5"), update.get("vername"), Integer.parseInt(update.get("newsize")))) {
                msg.what = 6;
                msg.obj = target;
            } else {
                msg.arg1 = R$string.lebian_apply_patch_failed;
            }
        } else {
            msg.what = 6;
            msg.obj = path;
        }
        GameUtil.getInstance().postMessage(msg);
    }
}
