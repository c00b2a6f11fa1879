/*
 * A java.util.logging Handler that turns each accepted record into a ScanLogItem and hands one to
 * every registered ScanEventListener. The constructor reads a level and excluded source-class
 * prefixes from LogManager properties, keyed by the class name plus a suffix. isLoggable then
 * drops records whose source class starts with an excluded prefix. Listeners and prefixes are
 * static, so all instances share them and each new instance replaces the prefix list. logCount is
 * a shared counter that LogRecordFormatter increments.
 */
package com.prilevan.permissionanalyzer.application.logging;

import com.prilevan.permissionanalyzer.application.ScanEventListener;
import com.prilevan.permissionanalyzer.data.ScanLogItem;
import com.prilevan.permissionanalyzer.data.ScanLogItem.Severity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;

public class GUILogHandler extends Handler {

	/**
	 * Static, so every instance delivers to the same listeners, in the order they were added.
	 */
	private static List<ScanEventListener> listeners = new ArrayList<ScanEventListener>();
	private static List<String> excludedPrefixes;
	/**
	 * Suffixes appended to the class name to form property keys: index 0 for exclusions, index 1
	 * for the level.
	 */
	private static final String[] propertyKeys = {
			decodeString(toCharBuffer("")),
			decodeString(toCharBuffer(""))
	};
	
	public GUILogHandler() {
		super();
		LogManager mgr = LogManager.getLogManager();
		String cn = getClass().getName();
		String level = mgr.getProperty(cn + propertyKeys[1]);
		String exclusions = mgr.getProperty(cn + propertyKeys[0]);
		// When the property is absent, an empty list is used, so isLoggable then rejects nothing
		// by prefix.
		if (exclusions != null) {
			excludedPrefixes = Arrays.asList(exclusions.split(""));
		} else {
			excludedPrefixes = new ArrayList<String>();
		}
		if (level != null) {
			// Level.parse accepts a level name or an integer value and throws
			// IllegalArgumentException otherwise, which fails construction; with no property the
			// Handler's default level stays.
			setLevel(Level.parse(level));
		}
	}

	/**
	 * Nothing is buffered or held open here, so close and flush have no work.
	 */
	@Override
	public void close() throws SecurityException {
		return;
	}

	@Override
	public void flush() {
		return;
	}

	@Override
	public void publish(final LogRecord record) {
		if (! isLoggable(record)) {
			return;
		} else {
			ScanLogItem.Severity type;
			// Matching is on the exact intValue: SEVERE 1000, WARNING 900, INFO 800, CONFIG 700,
			// FINE 500, FINER 400, FINEST 300. A custom level such as 850 falls to default and
			// becomes TRACE.
			switch(record.getLevel().intValue()) {
			case 1000:
				type = Severity.ERROR;
				break;
			case 900:
				type = Severity.WARNING;
				break;
			case 800:
				type = Severity.INFO;
				break;
			case 700:
				type = Severity.INFO;
				break;
			case 500:
				type = Severity.DEBUG;
				break;
			case 400: 
				type = Severity.TRACE;
				break;
			case 300:
				type = Severity.TRACE;
				break;
			default:
				type = Severity.TRACE;
				break;
			}
			// Records without a throwable carry an empty string rather than null.
			String stackTraceText = "";
			if (record.getThrown() != null) {
				stackTraceText = getStackTraceText(record.getThrown());
			}
			for (ScanEventListener listener : listeners) {
				// A new ScanLogItem is built for each listener, so listeners never share an item;
				// the message is the raw one, not formatted with parameters.
				listener.addLogItem(new ScanLogItem(type, record.getMessage(), stackTraceText));
			}
		}
	}
	
	@Override
	public boolean isLoggable(LogRecord record) {
		// The level and filter checks from Handler run first; prefixes are scanned only for
		// records that pass them.
		boolean loggable = super.isLoggable(record);
		if (loggable) {
			for (String excludedPrefix : excludedPrefixes) {
				if (record.getSourceClassName().startsWith(excludedPrefix)) {
					loggable = false;
					return loggable;
				}
			}
		}
		return loggable;
		
	}

	public static void addListener(ScanEventListener listener) {
		listeners.add(listener);
	}
	
	public static void removeListener(ScanEventListener listener) {
		listeners.remove(listener);
	}
	
	// Follows the cause chain, at most five levels deep.
	public static String getRootCauseMessage(Exception e) {
		// Example: e has cause A, and A has cause B with no cause. The loop moves to A, sees a
		// further cause, moves to B, stops, and returns B's message. With no cause at all, e's own
		// message is returned.
		Throwable trace = e;
		if (e.getCause() != null) {
			int i = 0;
			while (i < 5) {
				trace = trace.getCause();
				if (trace.getCause() == null) {
					break;
				}
				i++;
			}
			return trace.getMessage();
		} else {
			return e.getMessage();
		}
	}
	
	public static String getStackTraceText(Throwable t) {
		// The full printStackTrace output, causes included, goes into a string; closing the
		// PrintWriter flushes it first.
		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		t.printStackTrace(pw);
		pw.close();
		return writer.toString();
	}

	/**
	 * Public and static; PluginFileLogHandler reads it, and LogRecordFormatter increments it while
	 * DBObject.logCountingEnabled is set.
	 */
	public static int logCount;
	
	private static char[] toCharBuffer (String s) {
		char[] buffer =  s.toCharArray();
		// A single character gets an extra XOR with 22 + 6 = 28, since + is applied before ^.
		if (buffer.length == 1) {
			buffer[0] = (char)(buffer[0] ^ 22 + 6);
		}
		return buffer;
	}
	
	private static String decodeString (char[] s) {
		int l = s.length;
		for (int i = 0; i < l; i++) {
			// The key depends on the index modulo 5, for example 74 + 6 = 80 at index 0 and 85 + 6
			// = 91 at index 1.
			switch (i % 5) {
			case 0  : s[i] = (char)(s[i] ^ 74 + 6); break;
			case 1  : s[i] = (char)(s[i] ^ 85 + 6); break;
			case 2  : s[i] = (char)(s[i] ^ 92 + 6); break;
			case 3  : s[i] = (char)(s[i] ^ 23 + 6); break;
			default : s[i] = (char)(s[i] ^ 22 + 6); break;
			}
		}
		return new String(s).intern();
	}
	
}
