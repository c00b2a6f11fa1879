/*
 * Formats each record as one line: a timestamp, the level, the source class and method (or the
 * logger name), and the formatted message, joined by configured separators. If a throwable is
 * attached, its stack trace follows on the next lines.
 */
package com.prilevan.permissionanalyzer.application.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats logs, such as a timestamp and the logger's name.
 *
 */
public class LogFormatter extends Formatter {

	public static final DateFormat dateFormat;
	
	static {
		dateFormat = new SimpleDateFormat(xorDecode(decodeChars("")));
	}
	
	/**
	 * Indices 0, 1 and 2 are placed after the timestamp, after the level and after the source, in
	 * that order.
	 */
	private static final String[] separators = new String[] {
		xorDecode(decodeChars("")), 
		xorDecode(decodeChars("")), 
		xorDecode(decodeChars(""))
	};
	
	@Override
	public String format(LogRecord record) {
		StringBuilder sb = new StringBuilder(1000); //TODO what amount?

		sb.append(dateFormat.format(new Date(record.getMillis())))
		.append(separators[0]);
				
		sb.append("")
			.append(record.getLevel())
			.append(separators[1]);
		
		// A record with no source class falls back to the logger name.
		if (record.getSourceClassName() != null) {
			sb.append(record.getSourceClassName())
					.append("")
					.append(record.getSourceMethodName())
					.toString();
		} else
			sb.append(record.getLoggerName());
		
		sb.append(separators[2])
			.append(formatMessage(record));
		
		sb.append("\n");

		if (record.getThrown() != null) {
			StringWriter sWriter = new StringWriter();  
			PrintWriter pWriter = new PrintWriter(sWriter);
			// The println adds a blank line between the message line and the stack trace.
			pWriter.println();
			record.getThrown().printStackTrace(pWriter);
			pWriter.close();
			sb.append(sWriter.toString());
		}
		
		return sb.toString();
	}
	
	/**
	 * Uses the same decoding scheme as the GUI handler, but with its own fixed values.
	 */
	private static char[] decodeChars(String key){
		char[] charKey = key.toCharArray();
		if(charKey.length == 1 ) {
			charKey[0] = (char)(113^(int)charKey[0]);
		}
		return charKey;
	}
	
	private static String xorDecode(char[] encodedString) {
		int keyCount = -1;
		int keyLength = encodedString.length;
		while (keyCount++ < keyLength - 1) {
			int key;
			switch (keyCount % 5) {
				case 0: key=8; break;
				case 1: key=20; break;
				case 2: key=67; break;
				case 3: key=33; break;
				default: key=113;
			}
			encodedString[keyCount] = (char)(((int)encodedString[keyCount]) ^ key); 
		}
		return new String(encodedString).intern();
	} 
}
