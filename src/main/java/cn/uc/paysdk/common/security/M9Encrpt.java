/*
 * Defines a byte container and a keyed XOR stream cipher. The layout is "m9", '0', a version byte,
 * the payload length as 4 big-endian bytes, the payload XORed with a key stream, and a 2-byte
 * checksum of the plaintext. m9Encode builds this layout. m9Decode checks the header and length,
 * decrypts in place, and compares the checksum. Both call keyByte, so encoding with a given
 * version and key and then decoding with the same key returns the original bytes starting at
 * offset 8.
 */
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
        return src.length >= 2 && src[0] == 'm' && src[1] == '9';
    }

    /**
     * M9加密算法
     *
     * @param version 版本号
     * @param src     待加密的字节数组
     * @param code    加密密钥码
     * @return 返回加密后的字节数组
     */
    public static final byte[] m9Encode(int version, byte[] src, int[] code) {
        if (src == null) {
            return null;
        }
        int length = src.length;
        // For example, a 3-byte source gives a 13-byte result.
        byte[] dest = new byte[length + M9_DECODE_DEST_OFFSET_LENGTH];
        dest[0] = 'm';
        dest[1] = '9';
        dest[2] = '0';
        // Only the low 8 bits of version are stored. m9Decode reads this byte back and uses it to
        // rebuild the key stream.
        dest[3] = (byte) version;
        for (int i = 0; i < 4; i++) { // 4..7: payload length, high byte first
            dest[4 + i] = (byte) (length >>> (24 - 8 * i));
        }
        // The checksum is taken over the plaintext, so m9Decode can compare it only after it has
        // decrypted.
        int check = checksum(src, 0, length);
        for (int i = 0; i < length; i++) {
            dest[M9_DECODE_DEST_OFFSET + i] = (byte) (src[i] ^ keyByte(code, version, i));
        }
        dest[length + M9_DECODE_DEST_OFFSET] = (byte) (check >>> 8);
        dest[length + M9_DECODE_DEST_OFFSET + 1] = (byte) check;
        return dest;
    }

    /** key stream: the key ints' bytes in turn, mixed with the position and the version */
    private static int keyByte(int[] code, int version, int i) {
        // Byte i of the stream takes key int i/4 (wrapping over the key array) and byte i%4 of
        // that int, counting from the top. It then mixes in i*31 and the version. For example, i=5
        // reads bits 23..16 of code[1 % length] and XORs them with 155 and the version. An empty
        // key leaves only the position and the version.
        int keyPart = code.length == 0 ? 0 : code[(i >> 2) % code.length] >>> (8 * (3 - (i & 3)));
        return (keyPart ^ (i * 31) ^ version) & 0xFF;
    }

    private static int checksum(byte[] bytes, int off, int len) {
        int sum = 0;
        for (int i = off; i < off + len; i++) {
            // A polynomial hash with base 31, kept to 16 bits after each step.
            sum = (sum * 31 + (bytes[i] & 0xFF)) & 0xFFFF;
        }
        return sum;
    }

    /**
     * M9解密算法
     *
     * @param src  待解密的字节数组
     * @param code 加密密钥码
     * @return 返回解密结果，0表示成功，负数表示失败
     */
    public static final int m9Decode(byte[] src, int[] code) {
        if (src == null || src.length == 0) {
            return M9_DECODE_SRC_NULL;
        }
        // Needs at least the 10 bytes of overhead, the "m9" prefix and '0' as the third byte.
        if (!isM9Encoded(src) || src.length < M9_DECODE_DEST_OFFSET_LENGTH || src[2] != '0') {
            return M9_DECODE_SRC_NOT_M9;
        }
        int length = src.length - M9_DECODE_DEST_OFFSET_LENGTH;
        int storedLength = 0;
        for (int i = 4; i < 8; i++) {
            storedLength = (storedLength << 8) | (src[i] & 0xFF);
        }
        // The length stored in the header must equal the actual payload length.
        if (storedLength != length) {
            return M9_DECODE_SRC_CHECK_ERROR;
        }
        for (int i = 0; i < length; i++) {
            // Decrypts src in place, and the bytes stay changed even when the checksum then fails.
            // The version comes from the stored header byte.
            src[M9_DECODE_DEST_OFFSET + i] ^= keyByte(code, src[3], i);
        }
        int check = ((src[length + M9_DECODE_DEST_OFFSET] & 0xFF) << 8) | (src[length + M9_DECODE_DEST_OFFSET + 1] & 0xFF);
        // Recomputes the checksum over the decrypted payload and compares it with the two stored
        // bytes.
        return check == checksum(src, M9_DECODE_DEST_OFFSET, length) ? M9_DECODE_SRC_OK : M9_DECODE_SRC_CHECK_ERROR;
    }

}
