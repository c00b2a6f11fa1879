/*
 * Holds three ints parsed big-endian from the first twelve bytes of an array and writes them back
 * to a twelve-byte buffer. The class supplies value equality and hashing.
 */
package com.prilevan.permissionanalyzer.data.util;

import java.nio.ByteBuffer;

/**
 * <code>TripleKey</code> is an internal convenience class holding a
 * composite key of three big-endian integers.
 */
class TripleKey extends BinaryRecord {

	private final int first;
	private final int second;
	private final int third;
	
	/**
	 * Any byte past the end of src reads as 0, so a four-byte array yields second = third = 0.
	 * Lower bytes are masked with 0xFF to stop sign extension, while the top byte needs no mask
	 * because the shift by 24 drops the extended bits. For example, bytes {0, 0, 1, 2} give first
	 * = 258.
	 */
	public TripleKey(byte[] src) {
		first = (readByte(src, 3) & 0xFF) | ((readByte(src, 2) & 0xFF) << 8) | ((readByte(src, 1) & 0xFF) << 16) | (readByte(src, 0) << 24);
		second = (readByte(src, 7) & 0xFF) | ((readByte(src, 6) & 0xFF) << 8) | ((readByte(src, 5) & 0xFF) << 16) | (readByte(src, 4) << 24);
		third = (readByte(src, 11) & 0xFF) | ((readByte(src, 10) & 0xFF) << 8) | ((readByte(src, 9) & 0xFF) << 16) | (readByte(src, 8) << 24);
	}
	
	@Override
	protected ByteBuffer toBuffer() {
		// ByteBuffer defaults to big-endian, so the output bytes match the constructor's layout.
		// decodeText reads the backing array, so the position being left at 12 does not matter.
		ByteBuffer result = ByteBuffer.allocate(12);
		result.putInt(first);
		result.putInt(second);
		result.putInt(third);
		return result;
	}
	
	@Override
	public boolean equals(Object key) {
		if (this == key)
			return true;
		if (key == null || getClass() != key.getClass())
			return false;
		
		TripleKey compositeKey = (TripleKey) key;
		if (first != compositeKey.first || second != compositeKey.second || third != compositeKey.third)
			return false;

		return true;
	}
	
	@Override
	public int hashCode() {
		// Combines the fields with multiplier 31. For example, (1, 2, 3) gives (1·31 + 2)·31 + 3 =
		// 1026.
		int result = first;
		result = 31 * result + second;
		result = 31 * result + third;
		return result;
	}
}
