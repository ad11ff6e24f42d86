package cn.uc.paysdk.common.security;

/**
 * M9加密类
 *
 */
public class M9Encrpt {


    /**
     * 加密源字节数组为空
     */
    public static final int M9_ENCODE_SRC_NULL = -1;

    /**
     * 解密源字节数组为空
     */
    public static final int M9_DECODE_SRC_NULL = -1;
    /**
     * 解密源字节数组不是M9加密的
     */
    public static final int M9_DECODE_SRC_NOT_M9 = -2;
    /**
     * 解密原字节数组校验错误
     */
    public static final int M9_DECODE_SRC_CHECK_ERROR = -3;
    /**
     * 解密成功
     */
    public static final int M9_DECODE_SRC_OK = 0;

    /**
     * 解密之后的实际有效数据偏移
     */
    public static final int M9_DECODE_DEST_OFFSET = 8;

    /**
     * 解密之前校验数据的偏移
     */
    public static final int M9_DECODE_DEST_OFFSET_LENGTH = M9_DECODE_DEST_OFFSET + 2;


    /**
     * 通过判断加密源字节数组的前两个字符是不是"m9"来判断数据是不是M9加密的
     */
    public static boolean isM9Encoded(byte[] src) {
        if (src == null) {
            return false;
        }
        return src.length >= 2 && (char) src[0] == 'm' && (char) src[1] == '9';
    }

    /**
     * M9加密算法
     *
     * @param version 版本号
     * @param src     待加密的字节数组
     * @param code    加密密钥码
     * @return 返回加密后的字节数组
     */
    public static final native byte[] m9Encode(int version, byte[] src, int[] code);

    /**
     * M9解密算法
     *
     * @param src  待解密的字节数组
     * @param code 加密密钥码
     * @return 返回解密结果，0表示成功，负数表示失败
     */
    public static final native int m9Decode(byte[] src, int[] code);

}
