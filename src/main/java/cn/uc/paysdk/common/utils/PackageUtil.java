/*
 * Wraps PackageManager lookups and APK installation. Version lookups return INVALID_VERSION_CODE
 * (-1) instead of throwing. The package name falls back to "unKnown". startInstall opens the
 * system installer for a local file, either at once or after the user taps a confirmation button.
 */
package cn.uc.paysdk.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

public class PackageUtil {

    private final static String tag = "PackageUtil";

    public static final int INVALID_VERSION_CODE = -1;

    public static int getPackageVersionCode(Context ctx) {
        return getPackageVersionCodeByName(ctx, ctx.getPackageName());
    }

    /**
     * 获取指定包的版本号
     */
    public static int getPackageVersionCode(Context ctx, String pkgName) {
        return getPackageVersionCodeByName(ctx, pkgName);
    }

    /**
     * Returns -1 when ctx is null or the package is not installed.
     */
    public static int getPackageVersionCodeByName(Context ctx, String pkgName) {
        int currentVersionCode = INVALID_VERSION_CODE;

        if (ctx != null) {
            try {
                PackageManager pkgManager = ctx.getPackageManager();
                PackageInfo pkgInfo = pkgManager
                        .getPackageInfo(pkgName, 0);

                if (pkgInfo != null) {
                    currentVersionCode = pkgInfo.versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        return currentVersionCode;
    }

    private static void startInstall(final Activity activity, String filePath,
                                 boolean showBtn, int confirmId) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // A file Uri with the APK MIME type; FLAG_ACTIVITY_NEW_TASK starts the installer in its
        // own task.
        intent.setDataAndType(Uri.fromFile(new File(filePath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!showBtn) {
            activity.startActivity(intent);
            return;
        }
        // 先显示确认按钮，点击后再安装
        new AlertDialog.Builder(activity).setMessage(new File(filePath).getName())
                .setPositiveButton(confirmId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(intent);
                    }
                }).show();
    }

    public static void installAPK(Activity activity, String filePath, int confirmId) {
        startInstall(activity, filePath, true, confirmId);
    }

    public static void installAPK(Activity activity, String filePath) {
        // confirmId is ignored here because no dialog is shown.
        startInstall(activity, filePath, false, 0);
    }

    public static String getPkgName(Context ctx) {
        // Returned only when getPackageName throws.
        String pkgName = "unKnown";
        try {
            pkgName = ctx.getPackageName();
        } catch (Exception e) {
        }
        return pkgName;
    }

    public static boolean isPackageInstalled(Context ctx, String pkgName) {
        boolean ret = false;
        if (ctx == null || TextUtils.isEmpty(pkgName)) {
            return ret;
        }
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(pkgName, 0);
            // Any exception, including NameNotFoundException, leaves the result false.
            if (pInfo.packageName.equals(pkgName)) {
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }
}
