/*
 * Converts between bytes and Base64 text using the standard alphabet with '=' padding. Decoding
 * ignores characters at or below space, stops at the first '=', and throws
 * IllegalArgumentException for any other character outside the alphabet.
 */
package cn.uc.paysdk.common.security;

import java.io.IOException;
import java.io.OutputStream;

public class Base64 {

	final static private char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
			.toCharArray();

	/**
	 * Linear search through the 64-character alphabet; the position found is the 6-bit value of
	 * the character.
	 */
	private static int indexOf(char c) {
		for (int i = 0; i < alphabet.length; i++) {
			if (alphabet[i] == c) {
				return i;
			}
		}
		throw new IllegalArgumentException("not base64: " + c);
	}

	private static void decode(String text, OutputStream output)
			throws IOException {
		int bits = 0;
		int count = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '=') {
				break;
			}
			if (c <= ' ') {
				continue;
			}
			// Adds 6 bits per character and writes one byte whenever at least 8 are pending; bits
			// that shift off the top are never needed. For example, with "TQ==", T gives 19 and Q
			// gives 16, so bits becomes 1232 and count becomes 12. One byte, (1232>>4)&0xFF = 77,
			// is then written, and the '=' ends the loop.
			bits = (bits << 6) | indexOf(c);
			count += 6;
			if (count >= 8) {
				count -= 8;
				output.write((bits >> count) & 0xFF);
			}
		}
	}

	public static byte[] decode(String text) {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		try {
			decode(text, out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	public static String encode(byte[] input) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < input.length; i += 3) {
			// Packs up to 3 bytes into 24 bits and writes 4 characters, using '=' in place of
			// bytes that are missing. For example, {77} gives 0x4D0000, which becomes "T", "Q" and
			// then "==".
			int group = (input[i] & 0xFF) << 16;
			if (i + 1 < input.length) {
				group |= (input[i + 1] & 0xFF) << 8;
			}
			if (i + 2 < input.length) {
				group |= input[i + 2] & 0xFF;
			}
			sb.append(alphabet[(group >> 18) & 63]).append(alphabet[(group >> 12) & 63]);
			sb.append(i + 1 < input.length ? alphabet[(group >> 6) & 63] : '=');
			sb.append(i + 2 < input.length ? alphabet[group & 63] : '=');
		}
		return sb.toString();
	}
}
