package com.obrilor.fudid;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * FUDID payloads, 28 bytes little-endian: version (2), detype (2: which device ids it carries,
 * bit 1 a UDID or device digest, bit 2 a MAC, so v0 0, v1 1, v2 3), app type (2), reserved (2),
 * channel id (4), then 16 bytes: zero (v0), a UDID (v1), or 8 bytes of device digest, 2 reserved
 * and a 6-byte MAC (v2).
 */
public final class ftype {

	public static abstract class fudidt {
		short version;
		short detype;
		short type;
		int cid;
		final byte[] body = new byte[16];

		fudidt(int version, int detype, short type, int cid) {
			this.version = (short) version;
			this.detype = (short) detype;
			this.type = type;
			this.cid = cid;
		}

		fudidt(byte[] data) {
			ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
			version = b.getShort();
			detype = b.getShort();
			type = b.getShort();
			b.getShort();
			cid = b.getInt();
			b.get(body);
		}

		public byte[] encode() {
			return ByteBuffer.allocate(28).order(ByteOrder.LITTLE_ENDIAN)
					.putShort(version).putShort(detype).putShort(type).putShort((short) 0).putInt(cid).put(body).array();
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
			return "version=" + version + ", detype=" + detype + ", type=" + type + ", cid=" + cid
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
			super(0, 0, type, cid);
		}

		public fudidt_v0(byte[] data) {
			super(data);
		}
	}

	public static class fudidt_v1 extends fudidt {
		public fudidt_v1(short type, int cid, byte[] udid) {
			super(1, 1, type, cid);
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
			super(2, 3, type, cid);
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
