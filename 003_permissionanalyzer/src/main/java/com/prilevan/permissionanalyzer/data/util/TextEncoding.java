package com.prilevan.permissionanalyzer.data.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The character set {@link BinaryRecord} turns its bytes into text with: one
 * character per byte.
 */
final class TextEncoding {

	static final Charset CHARSET = StandardCharsets.ISO_8859_1;

	private TextEncoding() {
	}
}
