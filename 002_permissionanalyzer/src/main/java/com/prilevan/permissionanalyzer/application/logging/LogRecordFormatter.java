/*
 * Formats a LogRecord as text in this order: timestamp, level, then source class and method (or
 * the logger name when no class is known), then the formatted message. A stack trace follows when
 * a throwable is attached. The date pattern and the separator labels come from per-position XOR
 * helpers at class load. Each call may also increment GUILogHandler.logCount, depending on
 * DBObject.logCountingEnabled.
 */
package com.prilevan.permissionanalyzer.application.logging;

import com.prilevan.permissionanalyzer.data.DBObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class LogRecordFormatter extends Formatter {

	/**
	 * A single public static instance, shared by every formatter and every call.
	 */
	public final static DateFormat timestampFormat = new SimpleDateFormat(
			decodeString(toCharBuffer(""))
			);
	
	/**
	 * labels[2] follows the timestamp, labels[0] follows the level, and labels[1] comes before the
	 * message.
	 */
	private static final String[] labels = {
			decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")),
			decodeString(toCharBuffer(""))
	};
	
	@Override
	public String format(LogRecord record) {
		StringBuilder sb = new StringBuilder(1000);
		sb.append(timestampFormat.format(new Date(record.getMillis())))
				.append(labels[2]);

		sb.append("").append(record.getLevel()).append(
				labels[0]);
		// The source class is null when the caller could not be inferred, so the logger name
		// identifies the origin instead.
		if (record.getSourceClassName() != null) {
			sb.append(record.getSourceClassName()).append("")
					.append(record.getSourceMethodName());
		} else {
			sb.append(record.getLoggerName());
		}
		sb.append(labels[1])
				.append(formatMessage(record));
		sb.append("\n");
		if (record.getThrown() != null) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			// The empty println separates the trace from the message line above it.
			pw.println();
			record.getThrown().printStackTrace(pw);
			pw.close();
			sb.append(sw.toString());
		}
		String res = sb.toString();
		// The count goes up once per formatted record, after the text is built.
		if (DBObject.logCountingEnabled) {
			GUILogHandler.logCount++;
		}
		return res;
		
	}

	private static char[] toCharBuffer (String s) {
		char[] buffer =  s.toCharArray();
		if (buffer.length == 1) {
			// One-character input is XORed with -26 + 93 = 67.
			buffer[0] = (char)(buffer[0] ^ -26 + 93);
		}
		return buffer;
	}
	
	private static String decodeString (char[] s) {
		int l = s.length;
		for (int i = 0; i < l; i++) {
			// The keys by index modulo 5 are 65, 17, 82, 74 and 67, each being the listed number
			// plus 93.
			switch (i % 5) {
			case 0  : s[i] = (char)(s[i] ^ -28 + 93); break;
			case 1  : s[i] = (char)(s[i] ^ -76 + 93); break;
			case 2  : s[i] = (char)(s[i] ^ -11 + 93); break;
			case 3  : s[i] = (char)(s[i] ^ -19 + 93); break;
			default : s[i] = (char)(s[i] ^ -26 + 93); break;
			}
		}
		return new String(s).intern();
	}
	
}
