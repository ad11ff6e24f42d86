/*
 * Reads SIM and operator details from TelephonyManager: an operator name taken from the IMSI
 * prefix, the line number, whether a SIM is present or ready, and the SIM serial. providerName is
 * recomputed on every call, while phoneNumber is cached once a non-null number has been read.
 */
package cn.uc.paysdk.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SIMCardInfoUtil {
    private static String providerName;
    private static String phoneNumber ;

    /**
     * 获取当前的运Sim卡运营商
     */
    public static String getProvidersName(Context ctx) {
        String imsi = null;
        try {
            imsi = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
        } catch (SecurityException e) {
            // 无权限读取IMSI
        }
        // Reset on each call, so a missing IMSI or an unknown prefix returns null instead of a
        // value left from an earlier call.
        providerName = null;
        if (imsi != null) {
            // IMSI的前5位为运营商代码(MCC+MNC)
            if (imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007")) {
                providerName = "中国移动";
            } else if (imsi.startsWith("46001") || imsi.startsWith("46006")) {
                providerName = "中国联通";
            } else if (imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011")) {
                providerName = "中国电信";
            }
        }
        return providerName;
    }

    /***
     * 获得本机号码(一些机器获取不到)
     */
    public static String getNativePhoneNumber(Context mContext) {
        // The number is cached only when non-null, so a null result is looked up again next time.
        // A SecurityException is not caught here.
        if (phoneNumber == null) {
            TelephonyManager mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = mTelephonyManager.getLine1Number();
        }
        return phoneNumber;
    }

    /**
     * 是否有SIM卡
     *
     * @param mContext
     * @return 若没有SIM卡时，返回false
     */
    public static boolean isSimExist(Context mContext) {
        TelephonyManager telMgr = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);

        int simState = telMgr.getSimState();
        // Every state except ABSENT, including UNKNOWN, counts as present.
        return simState != TelephonyManager.SIM_STATE_ABSENT;
    }

    /**
     * 是否处于可操作状态
     */
    public static boolean isSimWorking(Context mContext) {
        TelephonyManager telMgr = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);

        int simState = telMgr.getSimState();
        // Only the READY state counts as working.
        return simState == TelephonyManager.SIM_STATE_READY;
    }


    /**
     * 获取SIM卡序列号
     */
    public static String getSN(Context mContext) {
        TelephonyManager telMgr = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        return telMgr.getSimSerialNumber();
    }


}
