package com.obrilor.fudid;

import java.nio.ByteBuffer;
import java.util.zip.CRC32;

/**
 * Wire form of a FUDID: a 4-byte CRC32 of the 28-byte payload, then the payload XOR-masked with
 * those four bytes. decode checks the CRC, so a changed digit is caught.
 */
public final class fencoder {
	private static final int PAYLOAD = 28;

	public static byte[] encode(byte[] data) {
		CRC32 crc = new CRC32();
		crc.update(data);
		byte[] out = ByteBuffer.allocate(4 + data.length).putInt((int) crc.getValue()).put(data).array();
		mask(out);
		return out;
	}

	public static byte[] decode(byte[] data) throws fudidexp {
		if (data.length != 4 + PAYLOAD) {
			throw new fudidexp("error: invalid fudid length " + data.length + ".");
		}
		byte[] plain = data.clone();
		mask(plain);
		CRC32 crc = new CRC32();
		crc.update(plain, 4, PAYLOAD);
		if (ByteBuffer.wrap(plain).getInt() != (int) crc.getValue()) {
			throw new fudidexp("error: fudid checksum mismatch.");
		}
		byte[] payload = new byte[PAYLOAD];
		System.arraycopy(plain, 4, payload, 0, PAYLOAD);
		return payload;
	}

	public static boolean check(byte[] data) {
		try {
			decode(data);
			return true;
		} catch (fudidexp e) {
			return false;
		}
	}

	private static void mask(byte[] buf) {
		for (int i = 4; i < buf.length; i++) {
			buf[i] ^= buf[i % 4];
		}
	}
}
