package cn.uc.paysdk.common.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtil {
    /** free bytes of the external storage, 0 when it is not mounted */
    public static long getExternalStorageAvaliableSize(Context ctx) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        return availableSize(Environment.getExternalStorageDirectory());
    }

    /** free bytes where the app keeps its files */
    public static long getInternalStorageAvaliableSize(Context ctx) {
        return ctx == null ? 0 : availableSize(ctx.getFilesDir());
    }

    private static long availableSize(File dir) {
        StatFs statFs = new StatFs(dir.getPath());
        return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
    }
}
