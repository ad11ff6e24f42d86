/*
 * Confirm button of the update dialog. It closes the dialog, starts the update of the stored
 * package from its APK name, path and md5, and then clears the sdkUpdate flag in the private
 * excl_lb_prompt preferences.
 */
package com.galtenor.open;

import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认更新按钮监听器
 */
final class ConfirmUpdateClickListener implements DialogInterface.OnClickListener {

    private final LBMain owner;
    private final String packageName;
    private final String apkName;
    private final String apkPath;
    private final String md5;

    ConfirmUpdateClickListener(LBMain main, String pkg, String name, String path, String md5) {
        this.owner = main;
        this.packageName = pkg;
        this.apkName = name;
        this.apkPath = path;
        this.md5 = md5;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.startUpdate(packageName, apkName, apkPath, md5);
        // The flag is cleared only after startUpdate returns, so an exception thrown there leaves
        // it set.
        owner.getPreferences("excl_lb_prompt", Context.MODE_PRIVATE).edit().putBoolean("sdkUpdate", false).commit();
    }
}
