/*
 * Builds query strings from a parameter map and produces RSA-signed, optionally encrypted, request
 * data through one shared static RSASignature. getSignData sorts the chosen keys, signs the
 * unencoded string from mapToUrl, then appends the signature to a URL-encoded copy, returning null
 * on any failure.
 */
package cn.uc.paysdk.common.webtools;

import cn.uc.paysdk.common.security.RSASignature;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Map;

public class HttpSecurityUtil {
	
	/** 基于RSA算法的秘钥装载加解密工具类 */
	public static RSASignature signature = new RSASignature();
	
	/** RSA安全模式 */
	public static String SECURE_MODE_RSA = "RSA";
	
	/**
	 * 将参数表格式化为URL参数串
	 * */
    public static String mapToUrl(Map<String, String> params, String[] restrict, String encoding) throws UnsupportedEncodingException {
        // Pairs follow the order of restrict, not of the map; keys with no value are skipped, and
        // a null encoding writes values raw.
        StringBuilder sb = new StringBuilder();
        for (String key : restrict) {
            String value = params.get(key);
            if (value == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(key).append('=').append(encoding == null ? value : URLEncoder.encode(value, encoding));
        }
        return sb.toString();
    }
    
    /**
     * 签名、加密处理
     * @param paramMap 输入参数结构
     * @param restrict 要处理的参数的key数组
     * @param isEncry 是否最后再加密
     * @return 处理后的字符串
     */
    public static String getSignData(Map<String, String> paramMap, String[] restrict,boolean isEncry) {
        try {
            // restrict的参数按key排序后签名，签名附在参数串后
            String[] keys = restrict.clone();
            // Sorting a clone leaves the caller's array unchanged; example: restrict {b, a} with
            // a=1 and b="x y" signs "a=1&b=x y" and returns "a=1&b=x+y&sign_type=RSA&sign=...".
            Arrays.sort(keys);
            String content = mapToUrl(paramMap, keys, null);
            String data = mapToUrl(paramMap, keys, "UTF-8") + "&sign_type=" + SECURE_MODE_RSA
                    + "&sign=" + URLEncoder.encode(signature.sign(content), "UTF-8");
            return isEncry ? signature.encrypt(data) : data;
        } catch (Exception e) {
            return null;
        }
    }
}
