/*
 * Reads the signing key pair from the asset "UCPaySDK/pay.png", whose content is Properties text
 * with PUB and PRI entries. Each value present is decrypted by decryptKey and handed to the
 * LoadCallback. load returns true only when both entries exist.
 */
package cn.uc.paysdk.common.utils;

import android.content.Context;

import cn.uc.paysdk.common.security.Base64;
import cn.uc.paysdk.common.security.SecurityUtil;
import cn.uc.paysdk.common.security.StreamUtil;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * Pay的配置文件工具类
 *
 */
public class PayConfigUtil {
    private static final String payConfigFileName = "UCPaySDK/pay.png";
    private static final String publicKeyName = "PUB";
    private static final String privateKeyName = "PRI";
    /**
     * load keys from text, the key file's content: lines of name=key
     */
    private static boolean loadKeys(String text, LoadCallback cb) {
        Properties keys = new Properties();
        try {
            // Standard Properties syntax applies, so '#' comment lines and ':' separators are also
            // accepted.
            keys.load(new StringReader(text));
        } catch (IOException e) {
            return false;
        }
        String pub = keys.getProperty(publicKeyName);
        String pri = keys.getProperty(privateKeyName);
        if (pub != null) {
            // Each callback fires only for an entry that exists, so a file holding one key
            // triggers one callback and load returns false.
            cb.onPublicKeyLoaded(decryptKey(pub.trim()));
        }
        if (pri != null) {
            cb.onPrivateKeyLoaded(decryptKey(pri.trim()));
        }
        return pub != null && pri != null;
    }

    /**
     * 重新加载延签公私钥。
     * 从配置文件所在地重新读取配置。
     *
     * @param callback 文件读取结束通知回调
     */
    public static boolean load(Context ctx, LoadCallback callback)
            throws Exception {
        // An exception from opening or reading the asset, such as a missing file, propagates to
        // the caller.
        byte[] file = StreamUtil.toByteArray(ctx.getAssets().open(payConfigFileName));
        return loadKeys(new String(file, "UTF-8"), callback);
    }

    private static String decryptKey(String encoded) {
        String s;
        try {
            byte[] decode = Base64.decode(encoded);
            // Two Base64 layers: this decode produces text, and decodeM9 decodes that text as
            // Base64 again before decrypting it as M9 with the client key. Data that is not M9, or
            // fails its checksum, yields null, which is passed on to the callback. Any exception
            // becomes a RuntimeException.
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
