/*
 * Value key built from the first twelve bytes of an array as three big-endian ints. It is compared
 * and hashed by those ints, and written back to a 12-byte buffer for the inherited toString.
 */
package com.prilevan.permissionanalyzer.data.util;

import com.prilevan.permissionanalyzer.data.DBObject;

import java.nio.ByteBuffer;

/**
 * Key of three ints read big-endian from a byte array.
 */
class IntTripleKey extends ByteBufferText {
	private final int first;
	private final int second;
	private final int third;

	public IntTripleKey(byte [] bytes) {
		super();
		boolean flag = DBUtil.flag;
		// byteAt gives 0 past the array's end, so a short array is zero-padded at the end; bytes
		// {0,0,1,2} give first = 0x0102 = 258 and second = third = 0.
		first = byteAt(bytes, 3) | byteAt(bytes, 2) << 8 | byteAt(bytes, 1) << 16 | byteAt(bytes, 0) << 24;
		second = byteAt(bytes, 7) | byteAt(bytes, 6) << 8 | byteAt(bytes, 5) << 16 | byteAt(bytes, 4) << 24;
		third = byteAt(bytes, 11) | byteAt(bytes, 10) << 8 | byteAt(bytes, 9) << 16 | byteAt(bytes, 8) << 24;
		if (DBObject.state != 0) {
			DBUtil.flag = !flag;
		}
	}
	@Override
	protected ByteBuffer toBuffer() {
		// putInt writes big-endian, the same order the constructor read, so the buffer repeats the
		// source bytes, zero-padded to twelve.
		ByteBuffer buffer = ByteBuffer.allocate(12);
		buffer.putInt(first);
		buffer.putInt(second);
		buffer.putInt(third);
		return buffer;
	}
	@Override
	public boolean equals(Object object) {
		if (this == object) {
			return true;
		}
		if (object == null || getClass() != object.getClass()) {
			return false;
		}
		IntTripleKey key = (IntTripleKey) object;
		if (first != key.first || second != key.second || third != key.third) {
			return false;
		}
		return true;
	}
	@Override
	public int hashCode() {
		// Combines the three ints with the usual 31 multiplier so that equal keys hash alike;
		// (1,2,3) gives (1*31+2)*31+3 = 1026.
		int result = first;
		result = 31 * result + second;
		result = 31 * result + third;
		return result;
	}
}
