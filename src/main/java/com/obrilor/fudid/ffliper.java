package com.obrilor.fudid;

/**
 * Byte-order swaps for FUDID fields, which are stored little-endian.
 */
public final class ffliper {
	public static short flipShort(short v) {
		return Short.reverseBytes(v);
	}
}
