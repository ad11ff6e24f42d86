package cn.uc.paysdk.common.utils;

import android.content.Context;

import cn.uc.paysdk.common.security.Base64;
import cn.uc.paysdk.common.security.SecurityUtil;

/**
 * Pay的配置文件工具类
 *
 */
public class PayConfigUtil {
    private static final String payConfigFileName = "UCPaySDK/pay.png";
    private static final String publicKeyName = "PUB";
    private static final String privateKeyName = "PRI";
    /**
     * load keys from address
     */
    private static native boolean a(String address, LoadCallback cb);

    /**
     * 重新加载延签公私钥。
     * 从配置文件所在地重新读取配置。
     *
     * @param mCallback 文件读取结束通知回调
     */
    public static native boolean load(Context ctx, LoadCallback mCallback)
            throws Exception;

    private static String decryptKey(String encoded) {
        String s;
        try {
            byte[] decode = Base64.decode(encoded);
            s = SecurityUtil.decodeM9(new String(decode));
        } catch (Exception e) {
            throw new RuntimeException("解密密钥失败");
        }
        return s;
    }

    public interface LoadCallback {
        public void onPublicKeyLoaded(String key);
        public void onPrivateKeyLoaded(String key);
    }
}
