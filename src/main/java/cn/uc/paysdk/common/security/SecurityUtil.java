/*
 * Provides the SDK's crypto helpers: AES with a key derived by MD5, sent as Base64 text; M9
 * encoding keyed by a client or a server key string; MD5 hex digests of strings, streams and
 * files; and a request signature. The M9 keys are turned into int arrays by keyCodeToInts on every
 * call. The text-returning helpers report most failures as null instead of throwing.
 */
package cn.uc.paysdk.common.security;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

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

    /** AES of the content with the MD5 of the key (appKey when none), as Base64 */
    public static String encrypt(String content, String myKey) {
        // Any failure, including null content, returns null.
        try {
            return Base64.encode(cipher(Cipher.ENCRYPT_MODE, myKey).doFinal(content.getBytes("UTF-8")));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A wrong key usually fails the padding check, and bad Base64 throws IllegalArgumentException;
     * both end up as null.
     */
    public static String decrypt(String content, String myKey) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, myKey).doFinal(Base64.decode(content)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String myKey) throws Exception {
        // The 16-byte MD5 of the key text becomes an AES-128 key, used in ECB mode with PKCS5
        // padding.
        byte[] key = MessageDigest.getInstance("MD5").digest((TextUtils.isEmpty(myKey) ? appKey : myKey).getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }

    public static String encodeM9(String text) {
        // Encrypts with the client key at version 5, then turns the result into Base64 text.
        return Base64.encode(encryptM9(text));
    }

    /** null when the text is no M9 of the client key */
    public static String decodeM9(String text) {
        // Base64.decode throws IllegalArgumentException on invalid characters, and that exception
        // is not caught here. M9 failures return null.
        return decryptM9ByClientKey(Base64.decode(text));
    }

    /**
     * byte[]转16进制字符串
     *
     * @param bytes 待转换的byte[]
     * @return 返回得到的16进制字符串
     */
    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) {
            // Writes two lowercase hex digits per byte; for example, 0x0F becomes "0f".
            sb.append(Character.forDigit((x >> 4) & 0xF, 16)).append(Character.forDigit(x & 0xF, 16));
        }
        return sb.toString();
    }
    
    private static int bytesToInt(byte[] b) {
        int intValue = 0;
        for (int i = 0; i < 4; i++) { // 一个int由4个byte组成，高位字节在前
            // Reads 4 bytes big-endian; for example, {0,0,1,2} gives 258.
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
        // Uses the platform default charset, which matches the new String(...) calls in the
        // decrypt methods.
        return M9Encrpt.m9Encode(5, src.getBytes(), keyCodeToInts(defaultClientKeyCode));
    }

    /**
     * M9解密算法，解密客户端使用的key
     *
     * @param src 需要解密的字节数组
     * @return 返回解密后的字符串，不是M9或校验失败时为null
     */
    public static String decryptM9ByClientKey(byte[] src) {
        if (M9Encrpt.m9Decode(src, keyCodeToInts(defaultClientKeyCode)) != M9Encrpt.M9_DECODE_SRC_OK) {
            return null;
        }
        // After a successful decode, src holds the plaintext from offset 8, with length equal to
        // the total minus 10.
        return new String(src, M9Encrpt.M9_DECODE_DEST_OFFSET, src.length - M9Encrpt.M9_DECODE_DEST_OFFSET_LENGTH);
    }

    /**
     * M9解密算法，解密服务端使用的key；不是M9或校验失败时返回null
     */
    public static String decryptM9ByServerKey(byte[] src) {
        if (M9Encrpt.m9Decode(src, keyCodeToInts(defaultServerKeyCode)) != M9Encrpt.M9_DECODE_SRC_OK) {
            return null;
        }
        return new String(src, M9Encrpt.M9_DECODE_DEST_OFFSET, src.length - M9Encrpt.M9_DECODE_DEST_OFFSET_LENGTH);
    }
    /**
     * 判断payload是否M9加密后的数据
     *
     * @param payload payload数据
     * @return 返回true表示是经过M9加密之后的数据，反之则不是
     */
    public static boolean isM9Encrpt(String payload) {
        // Checks only a fixed text prefix; the full structure is checked later by m9Decode.
        return !TextUtils.isEmpty(payload) && payload.startsWith("bTkwB");
    }

    public static String md5(String text) {
        try {
            return md5(new ByteArrayInputStream(text.getBytes("UTF-8")));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String md5(InputStream ins) {
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            byte[] bytes = new byte[1024];
            int byteCount;
            // Reads in 1 KB chunks until read returns 0 or less. The stream is not closed here, so
            // the caller owns it.
            while ((byteCount = ins.read(bytes)) > 0) {
                digester.update(bytes, 0, byteCount);
            }
            return toHex(digester.digest());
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
    public static String md5File(String path) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                return md5(in);
            } finally {
                // Closed in finally. An IOException from opening or from closing the file gives
                // null.
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 将字符串类型的key转换为int数组
     *
     * @param code 加密码
     * @return 返回int数组表示的加密码
     */
    private static int[] keyCodeToInts(String[] code) {
        List<Integer> ints = new ArrayList<Integer>();
        for (String key : code) {
            // Pads each key's bytes with zeros to a multiple of 4. For example, a 6-character
            // ASCII key becomes 8 bytes, which is two ints, the second ending in two zero bytes.
            byte[] bytes = Arrays.copyOf(key.getBytes(), (key.length() + 3) / 4 * 4);
            for (int i = 0; i < bytes.length; i += 4) {
                ints.add(bytesToInt(Arrays.copyOfRange(bytes, i, i + 4)));
            }
        }
        int[] result = new int[ints.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ints.get(i);
        }
        return result;
    }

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
        // Hashes cpId + gameId + apiKey followed by the "key=value" pairs sorted as whole strings,
        // with no separators. For example, cpId "1", gameId "2", apiKey "k" and data {b=2, a=1}
        // hash the text "12ka=1b=2".
        List<String> pairs = toPairs(data);
        StringBuilder sb = new StringBuilder();
        sb.append(cpId);
        sb.append(gameId);
        sb.append(apiKey);
        Collections.sort(pairs);
        for (String pair : pairs) {
            sb.append(pair);
        }
        return md5(sb.toString());
    }

    private static List<String> toPairs(
            Map<String, String> params) {
        List<String> list = new ArrayList<String>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // A null key or value is written as "null".
            list.add(e.getKey() + "=" + e.getValue());
        }
        return list;
    }
}
