package cn.uc.paysdk.common.security;

import android.text.TextUtils;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SecurityUtil {

    private static final String tag = "SecurityUtil";


    /**
     * 默认密钥
     */
    private static final String appKey = "YOUR_APP_KEY";

    /**
     * 服务端（已发布的）使用的M9密钥
     */
    private static final String[] defaultServerKeyCode = new String[]{"YOUR_SERVER_KEY_CODE"};



    /**
     * 客户端（已发布的）使用的M9密钥
     */
    private static final String[] defaultClientKeyCode = new String[]{"YOUR_CLIENT_KEY_CODE"};

    public static native String encrypt(String content, String myKey);

    public static native String decrypt(String content, String myKey);

    public static native String encodeM9(String a);

    public static native String decodeM9(String a);

    /**
     * byte[]转16进制字符串
     *
     * @param b 待转换的byte[]
     * @return 返回得到的16进制字符串
     */
    private static native String a(byte[] b);
    
    private static int bytesToInt(byte[] b) {
        int intValue = 0;
        for (int i = 0; i < 4; i++) { // 一个int由4个byte组成，高位字节在前
            intValue = intValue << 8 | b[i] & 0xFF;
        }
        return intValue;
    }


    /**
     * M9加密算法
     *
     * @param src 需要加密的字符串
     * @return 返回M9加密后的字节数组
     */
    public static byte[] encryptM9(String src) {
        byte[] bytes = M9Encrpt.m9Encode(5, src.getBytes(), a(defaultClientKeyCode));
        return bytes;
    }

    /**
     * M9解密算法，解密客户端使用的key
     *
     * @param src 需要解密的字节数组
     * @return 返回解密后的字符串
     */
    public static String decryptM9ByClientKey(byte[] src) {
        M9Encrpt.m9Decode(src, a(defaultClientKeyCode));
        return new String(src, M9Encrpt.M9_DECODE_DEST_OFFSET, src.length - M9Encrpt.M9_DECODE_DEST_OFFSET_LENGTH);
    }

    /**
     * M9解密算法，解密服务端使用的key
     */
    public static String decryptM9ByServerKey(byte[] src) {
        M9Encrpt.m9Decode(src, a(defaultServerKeyCode));
        return new String(src, M9Encrpt.M9_DECODE_DEST_OFFSET, src.length - M9Encrpt.M9_DECODE_DEST_OFFSET_LENGTH);
    }
    /**
     * 判断payload是否M9加密后的数据
     *
     * @param payload payload数据
     * @return 返回true表示是经过M9加密之后的数据，反之则不是
     */
    public static boolean isM9Encrpt(String payload) {
        return !TextUtils.isEmpty(payload) && payload.startsWith("bTkwB");
    }

    public static native String md5(String a);

    public static String md5(InputStream ins) {
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            byte[] bytes = new byte[1024];
            int byteCount;
            while ((byteCount = ins.read(bytes)) > 0) {
                digester.update(bytes, 0, byteCount);
            }
            byte[] digest = digester.digest();
            return a(digest);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 将path指定的文件的内容MD5加密
     *
     * @param path 文件路径
     * @return 返回MD5结果
     */
    public static native String md5File(String path);

    /**
     * 将字符串类型的key转换为int数组
     *
     * @param code 加密码
     * @return 返回int数组表示的加密码
     */
    private static native int[] a(String[] code);

    /**
     * 生成签名
     *
     * @param cpId   游戏的CPID
     * @param gameId 游戏的ID
     * @param apiKey 游戏的appKey
     * @param data   要加密的数据
     * @return 返回数据的MD5
     */
    public static String sign(String cpId, String gameId, String apiKey,
                              HashMap<String, String> data) {
        List<String> keys = a(data);
        StringBuilder sb = new StringBuilder();
        sb.append(cpId);
        sb.append(gameId);
        sb.append(apiKey);
        Collections.sort(keys);
        for (String k : keys) {
            sb.append(k);
        }
        return md5(sb.toString());
    }

    private static native List<String> a(
            Map<String, String> params);
}
