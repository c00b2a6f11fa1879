package com.prilevan.permissionanalyzer.data.util;

import java.nio.ByteBuffer;

/**
 * <code>BinaryRecord</code> is an internal class, used by other classes
 * to create appropriately formatted sequences of bytes from a structured
 * argument.
 */
abstract class BinaryRecord {
	
	protected BinaryRecord() {
		
	}
	
	/**
	 * <code>readByte</code> is an internal utility method that returns 
	 * the contents of the specified position in the specified byte 
	 * array, or 0 if the supplied position is beyond the end of the array.
	 *
	 * @param src an array of bytes to read
	 * @param position the position within the array to read from
	 * @return an integer.
	 */
	protected int readByte(byte[] src, int position) {
		if (position < src.length)
			return src[position];
		else
			return 0;
	}
	
	/**
	 * <code>toBuffer</code> is an internal utility method that returns
	 * a NIO buffer loaded with the appropriate sequence of bytes, depending
	 * on the initialized fields of the object.
	 *
	 * @return an instance of java.nio.ByteBuffer.
	 */
	protected abstract ByteBuffer toBuffer();
	
	/**
	 * <code>decodeText</code> is an internal utility method that converts the
	 * bytes in the supplied NIO buffer to a java String, using an
	 * appropriate character set, and eliminates the null bytes from the end
	 * of the string.
	 *
	 * @param src an instance of java.nio.ByteBuffer.
	 * @return an instance of java.lang.String.
	 */
	protected String decodeText(ByteBuffer src) {
		byte[] result = src.array();
		
		int index = result.length-1;
		while (index > 0 && result[index] == 0)
			index--;
		
		return new String(result, 0, index + 1, TextEncoding.CHARSET);
	}
	
	@Override
	public String toString() {
		return decodeText(toBuffer());
	}
}
