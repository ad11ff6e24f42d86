/*
 * Keeps process-wide static copies of the game parameters, the package details and the device and
 * network details. initVars fills them in one pass from a Context and an optional Bundle; other
 * code reads them later, and ApacheHttpUtils reads context to choose a proxy. The fields are
 * public, mutable and unsynchronized, so each value is whatever the most recent initVars call or
 * direct write left behind.
 */
package cn.uc.paysdk.common;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import cn.uc.paysdk.common.utils.APNUtil;
import cn.uc.paysdk.common.utils.PackageUtil;
import cn.uc.paysdk.common.utils.SIMCardInfoUtil;
import cn.uc.paysdk.face.commons.SDKError;

/**
 * 统一设备信息，所有设备信息获取由本类统一管理
 *
 */
public class CommonVars {
    private static final String tag = "CommonVars";

    /**
     * App统一版本CODE
     */
    public static String APP_VERSION_CODE;
    // Biz_id 字段，固定为JY
    public static final String CHANNEL_JY = "JY";
    /** 是否是线上版本 */
    public static boolean release = true;
    /** 统一版本号,适用所有场景 */
    public static String SDK_VERSION = "3.5.0";
    /** 背景壳统一版本号 */
    public static final String SDK_SHELL_VERSION = "3.5.0";
    /**
     * Game SDK版本
     */
    public static String GAME_SDK_VER = "";
    /**
     * 游戏业务ID
     */
    public static String GAME_BIZ_ID = CHANNEL_JY;

    // 是否开启调试模式
    public static boolean debugMode = false;

    /**
     * Activity上下文
     */
    public static Context context = null;

    /** 系统名称 */
    public static String EQUIPMENT_OS_NAME = "Android";
    /** SDK 版本名称 */
    public static String OS_SDK = "";
    /**
     * 设备IMEI
     */
    public static String EQUIPMENT_IMEI;
    /**
     * 设备类型
     */
    public static String EQUIPMENT_OS;
    /**
     * 设备型号
     */
    public static String EQUIPMENT_MODEL;
    /**
     * 网络拨入点
     */
    public static String NETWORK_TYPE;
    /**
     * 手机号
     */
    public static String PHONE_NUMBER;
    /** 手机IMSI */
    public static String PHONE_IMSI;
    /**
     * SIM卡运营商 中国移动或中国联通或中国电信或..
     */
    public static String SIM_OPERATOR;
    /**
     * 底层MAC地址
     */
    public static String EQUIPMENT_MAC;

    /**
     * 签名私钥
     */
    public static String PRIVATE_KEY = "";
    /**
     * 签名公钥
     */
    public static String PUBLIC_KEY = "";
    /**
     * 原始包名
     */
    public static String ORIGINAL_PACKNAME = "";

    /** 游戏的渠道ID */
    public static String CHANNEL_ID = "";

    /** 游戏ID */
    public static String GAME_ID = "";

    /** 用户ID */
    public static String USER_ID = "";

    /**
     * Returns PARAM_MISSING "context" without changing any field when ctx is null; in every other
     * case the fields are updated before the result is decided.
     */
    public static SDKError initVars(Context ctx, Bundle args) {
        if (ctx == null) {
            return new SDKError(SDKError.PARAM_MISSING, "context");
        }
        // Stored before the gameId check, so even a call that ends with a "gameId" error leaves
        // the context and device fields filled.
        context = ctx;
        if (args != null) {
            // Each key falls back to its current value. For example, a second call whose bundle
            // has no "gameId" keeps the game id from the first call.
            GAME_ID = args.getString("gameId", GAME_ID);
            CHANNEL_ID = args.getString("channelId", CHANNEL_ID);
            USER_ID = args.getString("userId", USER_ID);
            GAME_SDK_VER = args.getString("gameSdkVersion", GAME_SDK_VER);
            debugMode = args.getBoolean("debugMode", debugMode);
        }
        ORIGINAL_PACKNAME = PackageUtil.getPkgName(ctx);
        APP_VERSION_CODE = String.valueOf(PackageUtil.getPackageVersionCode(ctx));
        OS_SDK = String.valueOf(Build.VERSION.SDK_INT);
        EQUIPMENT_OS = Build.VERSION.RELEASE;
        EQUIPMENT_MODEL = Build.MODEL;
        NETWORK_TYPE = APNUtil.getApnName(ctx);
        SIM_OPERATOR = SIMCardInfoUtil.getProvidersName(ctx);
        try {
            // If READ_PHONE_STATE is denied, the SecurityException skips all three reads, and the
            // values from any earlier call (null on the first call) stay in place.
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            EQUIPMENT_IMEI = tm.getDeviceId();
            PHONE_IMSI = tm.getSubscriberId();
            PHONE_NUMBER = tm.getLine1Number();
        } catch (SecurityException e) {
            // 无READ_PHONE_STATE权限时不取设备号
        }
        try {
            WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            EQUIPMENT_MAC = wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            // Any failure, including a null WifiManager or connection info, leaves the MAC as
            // null.
            EQUIPMENT_MAC = null;
        }
        // Checked last, after every device field has been collected; an empty game id, whether
        // passed in or left from before, gives a PARAM_MISSING "gameId" result.
        if (TextUtils.isEmpty(GAME_ID)) {
            return new SDKError(SDKError.PARAM_MISSING, "gameId");
        }
        return new SDKError(SDKError.SUCCESS, "success");
    }
}
