/*
 * Inspects the active network and the carrier access point to decide whether HTTP traffic needs a
 * proxy. getApnName reduces the connection to a lowercase name, "wifi" or "none". getMProxyType
 * maps that name to a single PROXYTYPE bit. needSetProxy and hasProxy combine it with the
 * configured proxy host, and getDefaultProxyHost turns the result into the HttpHost used by
 * ApacheHttpUtils. On API 17 and above, the proxy host and port come from android.net.Proxy; on
 * older releases they come from the preferred-APN content provider. Only isNetworkAvailable
 * accepts a null context.
 */
package cn.uc.paysdk.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import cn.uc.paysdk.common.CommonVars;

import org.apache.http.HttpHost;

/**
 * APN连接工具，实现简单的获取APN
 *
 */
public class APNUtil {
    private static final String tag = "APNUtil";
    /**
     * The preferred access point row, queried only on releases older than API 17.
     */
    private static Uri preferApnUri = Uri
            .parse("content://telephony/carriers/preferapn");

    // APN参数属性key
    public static final String APN_PROP_APN = "apn";
    public static final String APN_PROP_PROXY = "proxy";
    public static final String APN_PROP_PORT = "port";

    // APN接入点名称
    public static final String APN_NAME_NONE = "none";
    public static final String APN_NAME_CMNET = "cmnet";
    public static final String APN_NAME_CMWAP = "cmwap";
    public static final String APN_NAME_UNINET = "uninet";
    public static final String APN_NAME_UNIWAP = "uniwap";
    public static final String APN_NAME_3GNET = "3gnet";
    public static final String APN_NAME_3GWAP = "3gwap";
    public static final String APN_NAME_CTNET = "ctnet"; // 电信
    public static final String APN_NAME_CTWAP = "ctwap"; // 电信
    public static final String APN_NAME_NET = "net";
    public static final String APN_NAME_WAP = "wap";
    public static final String APN_NAME_WIFI = "wifi";

    public static final byte APNTYPE_NONE = 0;
    public static final byte APNTYPE_CMNET = 1;
    public static final byte APNTYPE_CMWAP = 2;
    public static final byte APNTYPE_WIFI = 3;
    public static final byte APNTYPE_UNINET = 4;
    public static final byte APNTYPE_UNIWAP = 5;
    public static final byte APNTYPE_NET = 6;
    public static final byte APNTYPE_WAP = 7;
    public static final byte APNTYPE_CTNET = 8;
    public static final byte APNTYPE_CTWAP = 9;

    /**
     * Each type is its own bit, but getMProxyType always returns exactly one of them.
     */
    public static final int PROXYTYPE_CMWAP = 0x01;
    public static final int PROXYTYPE_WIFI = 0x02;
    public static final int PROXYTYPE_CMNET = 0x04;
    public static final int PROXYTYPE_UNINET = 0x08;
    public static final int PROXYTYPE_UNIWAP = 0x10;
    public static final int PROXYTYPE_NET = 0x20;
    public static final int PROXYTYPE_WAP = 0x40;
    public static final int PROXYTYPE_DEFAULT = 0x80;
    public static final int PROXYTYPE_CTNET = 0x100;
    public static final int PROXYTYPE_CTWAP = 0x200;
    public static final int PROXYTYPE_3GWAP = 0x400;
    public static final int PROXYTYPE_3GNET = 0x800;

    /**
     * 检测是否有网络可用, 若不可用可能没有网络,也可能处于飞行模式
     */
    public static boolean isNetworkAvailable(Context ctx) {
        // Returns false for a null context, a missing ConnectivityManager or any exception.
        if (ctx == null){
            return false;
        }

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();

            // Requires the CONNECTED state, which is stricter than the isAvailable() check in
            // isActiveNetworkAvailable.
            if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 检测网络是否可用
     */
    public static boolean isActiveNetworkAvailable(Context ctx) {

        // There are no null checks here, so a null context or manager throws.
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info != null) {
            return info.isAvailable();
        }
        return false;
    }

    /**
     * 是否需要代理，WIFI下不需要代理
     */
    public static boolean needSetProxy(Context ctx) {
        // A Wi-Fi connection never gets a proxy; every other type depends on whether a proxy host
        // is configured.
        switch (getMProxyType(ctx)) {
            case PROXYTYPE_WIFI:
                return false;
        }
        return hasProxy(ctx);
    }

    public static boolean hasProxy(Context ctx) {
        String proxyIp = getApnProxyIP(ctx);

        // Any non-empty host counts; the host is logged only when release is false.
        if (proxyIp != null && proxyIp.length() > 0) {
            if (!CommonVars.release)
                Log.d("hasProxy", "当前网络接入点需要代理:" + proxyIp);
            return true;
        } else {
            return false;
        }
    }

    public static int getMProxyType(Context ctx) {
        String apn = getApnName(ctx);
        if (APN_NAME_WIFI.equals(apn)) {
            return PROXYTYPE_WIFI;
        }
        String[] names = {APN_NAME_CMWAP, APN_NAME_CMNET, APN_NAME_UNIWAP, APN_NAME_UNINET, APN_NAME_3GWAP,
                APN_NAME_3GNET, APN_NAME_CTWAP, APN_NAME_CTNET, APN_NAME_WAP, APN_NAME_NET};
        int[] types = {PROXYTYPE_CMWAP, PROXYTYPE_CMNET, PROXYTYPE_UNIWAP, PROXYTYPE_UNINET, PROXYTYPE_3GWAP,
                PROXYTYPE_3GNET, PROXYTYPE_CTWAP, PROXYTYPE_CTNET, PROXYTYPE_WAP, PROXYTYPE_NET};
        // 先比较完整名称，再按包含wap/net归类
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(apn)) {
                return types[i];
            }
        }
        // Runs only when no exact match was found, and tests the last two names, wap before net.
        // For example, "internet.wap" maps to PROXYTYPE_WAP, "internet" to PROXYTYPE_NET, and
        // "none" to PROXYTYPE_DEFAULT.
        for (int i = names.length - 2; i < names.length; i++) {
            if (apn.contains(names[i])) {
                return types[i];
            }
        }
        return PROXYTYPE_DEFAULT;
    }

    public static HttpHost getDefaultProxyHost(Context ctx) {
        HttpHost proxyHost = null;
        if (needSetProxy(ctx)) {
            // If no default host is set, null is returned and the request goes direct.
            String defaultHost = Proxy.getDefaultHost();
            int port = Proxy.getDefaultPort();
            if (defaultHost != null)
                proxyHost = new HttpHost(defaultHost, port);
        }
        return proxyHost;
    }

    /**
     * 获取当前接入点名
     */
    public static String getApnName(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if (info == null) {
            return APN_NAME_NONE;
        }
        // Wi-Fi is checked before the extra info, so a Wi-Fi connection never reports a carrier
        // access point name.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return APN_NAME_WIFI;
        }
        String apn = info.getExtraInfo();
        if (apn == null) {
            // getApn can return a value only on API 16 and below, so newer releases get "none"
            // here when the extra info is null.
            apn = getApn(ctx);
        }
        // Lowercased, so the comparisons in getMProxyType ignore case.
        return apn == null ? APN_NAME_NONE : apn.toLowerCase();
    }

    /**
     * 获取当前接入点的代理端口
     */
    public static String getApnPort(Context ctx) {
        String port = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            int defaultPort = Proxy.getDefaultPort();
            // A port of 0 or less means no proxy, and null is returned.
            port = defaultPort > 0 ? String.valueOf(defaultPort) : null;
        } else {
            Cursor c = ctx.getContentResolver().query(preferApnUri, null, null, null, null);
            if (c != null) {
                // On an empty cursor, moveToFirst fails and isAfterLast is true, so the port stays
                // null.
                c.moveToFirst();
                if (!c.isAfterLast()) {
                    port = c.getString(c.getColumnIndex(APN_PROP_PORT));
                }
                c.close();
            }
        }
        return port;
    }

    public static int getApnPortInt(Context ctx) {
        try {
            // A null port also throws NumberFormatException, so both a missing port and an
            // unreadable port give -1.
            return Integer.parseInt(getApnPort(ctx));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static String getApnProxyIP(Context ctx) {

        String mProxy = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            mProxy = Proxy.getDefaultHost();
        } else {
            Cursor c = ctx.getContentResolver().query(preferApnUri, null, null, null, null);
            if (c != null) {
                c.moveToFirst();

                if (!c.isAfterLast()) {
                    mProxy = c.getString(c.getColumnIndex(APN_PROP_PROXY));
                }

                if (c != null) {
                    c.close();
                }
            }
        }

        return mProxy;

    }

    public static String getNetWorkName(Context ctx) {
        // Stays "MOBILE" when there is no active network; otherwise it is the platform's type name
        // for the connection.
        String netWorkName = "MOBILE";
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        if (info != null) {
            netWorkName = info.getTypeName();
        }
        return netWorkName;
    }

    public static String getApn(Context ctx) {
        String apn = null;

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            // version < 17 android.4.2 不包括4.2
            Cursor c = ctx.getContentResolver().query(preferApnUri, null, null, null, null);

            if (c != null) {

                c.moveToFirst();
                if (!c.isAfterLast()) {
                    apn = c.getString(c.getColumnIndex(APN_PROP_APN));
                }

                if (c != null) {
                    c.close();
                }
            }
        }

        return apn;

    }
}
