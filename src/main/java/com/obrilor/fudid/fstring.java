package com.obrilor.fudid;

/**
 * Hex text <-> bytes for FUDIDs.
 */
public final class fstring {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static String byte2hex(byte[] data) {
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			out[2 * i] = HEX[(data[i] >> 4) & 0xF];
			out[2 * i + 1] = HEX[data[i] & 0xF];
		}
		return new String(out);
	}

	/**
	 * Throws IllegalArgumentException for an odd length or a non-hex digit.
	 */
	public static byte[] hex2byte(String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("odd hex length: " + hex.length());
		}
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int hi = Character.digit(hex.charAt(2 * i), 16), lo = Character.digit(hex.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("not hex: " + hex.substring(2 * i, 2 * i + 2));
			}
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
