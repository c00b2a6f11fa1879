package com.prilevan.permissionanalyzer.data.util;

import java.nio.ByteBuffer;

abstract class ByteBufferText {
	protected int byteAt(byte [] bytes, int n) {
		return n < bytes.length ? bytes[n] & 0xFF : 0;
	}
	protected String decodeText(ByteBuffer buffer) {
		byte [] array = buffer.array();
		int i = array.length - 1;
		// With the shared flag set, the last byte is dropped before the check.
		if (DBUtil.flag) {
			--i;
		}
		while (i > 0 && array[i] == 0) {
			--i;
		}
		return new String(array, 0, i +1, TextEncoding.CHARSET);
	}
	protected abstract ByteBuffer toBuffer();
	@Override
	public String toString() {
		return decodeText(toBuffer());
	}
}
