package cn.uc.paysdk.common.security;

import java.io.IOException;
import java.io.OutputStream;

public class Base64 {

	final static private char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	private static native int a(char c);

	private static native void a(String text, OutputStream output)
			throws IOException;

	public static native byte[] decode(String text);

	public static native String encode(byte[] input);
}
