package cn.uc.paysdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public class PackageUtil {

    private final static String tag = "PackageUtil";

    public static final int INVALID_VERSION_CODE = -1;

    public static int getPackageVersionCode(Context ctx) {
        return getPackageVersionCodeByName(ctx, ctx.getPackageName());
    }

    /**
     * 获取指定包的版本号
     */
    public native static int getPackageVersionCode(Context ctx, String pkgName);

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

    private native static void a(Activity a, String filePath,
                                 boolean showBtn, int confirmId);

    public static void installAPK(Activity a, String filePath, int confirmId) {
        a(a, filePath, true, confirmId);
    }

    public static void installAPK(Activity a, String filePath) {
        a(a, filePath, false, 0);
    }

    public static String getPkgName(Context ctx) {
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
            if (pInfo.packageName.equals(pkgName)) {
                ret = true;
            }
        } catch (Exception e) {
        }
        return ret;
    }
}
