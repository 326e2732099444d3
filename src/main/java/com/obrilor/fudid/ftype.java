package com.obrilor.fudid;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * FUDID payloads, 28 bytes little-endian: version (2), app type (2), channel id (4), creation
 * time in seconds (4), then 16 version-specific bytes: none (v0), a 16-byte UDID (v1), or 8 bytes
 * of the device digest, 2 reserved and a 6-byte MAC (v2).
 */
public final class ftype {

	public static abstract class fudidt {
		short version;
		short type;
		int cid;
		int btm;
		final byte[] body = new byte[16];

		fudidt(int version, short type, int cid) {
			this.version = (short) version;
			this.type = type;
			this.cid = cid;
			this.btm = (int) (System.currentTimeMillis() / 1000);
		}

		fudidt(byte[] data) {
			ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
			version = b.getShort();
			type = b.getShort();
			cid = b.getInt();
			btm = b.getInt();
			b.get(body);
		}

		public byte[] encode() {
			return ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN)
					.putShort(version).putShort(type).putInt(cid).putInt(btm).put(body).array();
		}

		public int getType() {
			return type;
		}

		public int getCid() {
			return cid;
		}

		/** The UDID in hex; null unless version 1. */
		public String getUDID() {
			return null;
		}

		/** The MAC in hex; null unless version 2. */
		public String getMac() {
			return null;
		}

		public String info() {
			return "version=" + version + ", type=" + type + ", cid=" + cid + ", btm=" + btm
					+ ", udid=" + getUDID() + ", mac=" + getMac();
		}

		static byte[] sized(byte[] b, int len, String what) {
			if (b == null || b.length != len) {
				throw new IllegalArgumentException(what + " must be " + len + " bytes");
			}
			return b;
		}
	}

	public static class fudidt_v0 extends fudidt {
		public fudidt_v0(short type, int cid) {
			super(0, type, cid);
		}

		public fudidt_v0(byte[] data) {
			super(data);
		}
	}

	public static class fudidt_v1 extends fudidt {
		public fudidt_v1(short type, int cid, byte[] udid) {
			super(1, type, cid);
			System.arraycopy(sized(udid, 16, "udid"), 0, body, 0, 16);
		}

		public fudidt_v1(byte[] data) {
			super(data);
		}

		@Override
		public String getUDID() {
			return fstring.byte2hex(body);
		}
	}

	public static class fudidt_v2 extends fudidt {
		public fudidt_v2(short type, int cid, byte[] user, byte[] mac) {
			super(2, type, cid);
			System.arraycopy(sized(user, 8, "user"), 0, body, 0, 8);
			System.arraycopy(sized(mac, 6, "mac"), 0, body, 10, 6);
		}

		public fudidt_v2(byte[] data) {
			super(data);
		}

		@Override
		public String getMac() {
			return fstring.byte2hex(java.util.Arrays.copyOfRange(body, 10, 16));
		}
	}
}
