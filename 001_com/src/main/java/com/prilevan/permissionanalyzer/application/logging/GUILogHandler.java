/*
 * Forwards java.util.logging records to every registered ScanResultsView as ScanLogItem entries.
 * At construction it reads a minimum level and a list of ignored source-class prefixes from
 * LogManager properties. isLoggable applies that level and the prefix filter. publish then maps
 * the JUL level to a Severity, renders any throwable with stackTraceOf, and hands one new item to
 * each view. The view list and the prefix list are static, so every instance of the handler shares
 * them.
 */
package com.prilevan.permissionanalyzer.application.logging;

import com.prilevan.permissionanalyzer.application.ScanResultsView;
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

/**
 * Java-logging handler which forwards the log to the application's GUI, and sorts out unintended logs.
 */
public class GUILogHandler extends Handler {
	
	/**
	 * Shared by all handler instances and changed only through addListener and removeListener;
	 * when it is empty, published records reach no view.
	 */
	private static List<ScanResultsView> listeners = new ArrayList<ScanResultsView>();
	
	/**
	 * Reassigned by every constructor call, so the configuration of the most recently built
	 * instance applies to all instances.
	 */
	private static List<String> ignoredPrefixes;
	// state flags the other formatters and listeners of the logging package read
	public static int suppressed;
	public static int logCount;
	
	/**
	 * Suffixes appended to the class name to form LogManager property names: index 0 names the
	 * ignored-prefix property and index 1 the level property.
	 */
	private static final String[] propertyKeys = new String[] {
		xorDecode(decodeChars("")), 
		xorDecode(decodeChars("")), 
	};
	
	/**
	 * Reads properties
	 */
	public GUILogHandler() {
		LogManager manager = LogManager.getLogManager();

		String logLevelPropertyString = manager.getProperty(this.getClass().getName() + propertyKeys[1]);
		String ignoredPrefixesString = manager.getProperty(this.getClass().getName() + propertyKeys[0]);
		
		if (ignoredPrefixesString != null) {
			ignoredPrefixes = Arrays.asList(ignoredPrefixesString.split(""));
		} else {
			ignoredPrefixes = new ArrayList<String>();
		}
		
		// Without a level property, the handler keeps Handler's default level.
		if (logLevelPropertyString != null)
			this.setLevel(Level.parse(logLevelPropertyString));
	}
	
	@Override
	public void publish(LogRecord record) {
		if (!isLoggable(record))
			return;
		
		Severity s;
		// Maps the standard JUL level values to Severity, for example 900 (WARNING) to WARNING,
		// and 700 (CONFIG) to INFO like INFO itself. Both FINER (400) and FINEST (300) become
		// TRACE, and any other value, including custom levels, falls to the default TRACE.
		switch (record.getLevel().intValue()) {
		case 900: // WARNING
			s = Severity.WARNING;
			break;
		case 800: // INFO
			s = Severity.INFO;
			break;
		case 700: // CONFIG
			s = Severity.INFO;
			break;
		case 500: // FINE
			s = Severity.DEBUG;
			break;
		case 1000: // SEVERE
			s = Severity.ERROR;
			break;
		case 300: // FINEST
			s = Severity.TRACE;
			break;
		case 400: // FINER
			s = Severity.TRACE;
			break;
		default:
			s = Severity.TRACE;
		}
		
		String stacktrace = "";
		if (record.getThrown() != null) {
			stacktrace = stackTraceOf(record.getThrown());
		}
		
		// Builds a separate ScanLogItem for each view, so the views do not share one item
		// instance.
		for (ScanResultsView listener : listeners) {
			listener.addLogItem(new ScanLogItem(s, record.getMessage(), stacktrace));
		}
	}

	@Override
	public boolean isLoggable(LogRecord record) {
		if (!super.isLoggable(record))
			return false;
		
		// A record passes only if it first passes the base level and filter check and then its
		// source class name starts with none of the configured prefixes.
		for (String prefix : ignoredPrefixes) {
			if (record.getSourceClassName().startsWith(prefix))
				return false;
		}
		
		return true;
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() throws SecurityException {
	}
	
	/**
	 * Adds a log listener for this log handler
	 */
	public static void addListener(ScanResultsView listener) {
		listeners.add(listener);
	}
	
	/**
	 * Removes a log listener for this log handler
	 */
	public static void removeListener(ScanResultsView listener) {
		listeners.remove(listener);
	}

	/**
	 * Returns the message of the deepest cause, following at most 5 causes
	 */
	public static String rootCauseMessage(Exception e) {
		// Follows the cause chain for at most five steps. For e caused by a, which is caused by b,
		// t ends at b and b's message is returned. An exception without a cause returns its own
		// message.
		Throwable t = e;
		if (e.getCause() != null) {
			for (int i = 0, n = 5; i < n && t.getCause() != null; i++) {
				t = t.getCause();
			}
		} else {
			return e.getMessage();
		}
		
		return t.getMessage();
	}
	
	/**
	 * Returns printStackTrace as a String
	 */
	public static String stackTraceOf(Throwable e) {
		StringWriter sWriter = new StringWriter();
		PrintWriter pWriter = new PrintWriter(sWriter);
		
		// The writer is closed before toString so that buffered output is flushed into the
		// StringWriter.
		e.printStackTrace(pWriter);
		
		pWriter.close();
		
		return sWriter.toString();
	}
	
	/**
	 * Turns the input into a char array; a single-char input has that char XORed with a fixed
	 * value, and any other length is returned unchanged for xorDecode.
	 */
	private static char[] decodeChars(String key){
		char[] charKey = key.toCharArray();
		if(charKey.length == 1 ) {
			charKey[0] = (char)(17^(int)charKey[0]);
		}
		return charKey;
	}
	
	/**
	 * XORs each char in place with one of five fixed values chosen by its position modulo 5, then
	 * returns the interned String.
	 */
	private static String xorDecode(char[] encodedString) {
		int keyCount = -1;
		int keyLength = encodedString.length;
		// keyCount starts at -1 and is post-incremented, so the body runs for indices 0 through
		// length-1.
		while (keyCount++ < keyLength - 1) {
			int key;
			switch (keyCount % 5) {
				case 0: key=98; break;
				case 1: key=42; break;
				case 2: key=2; break;
				case 3: key=103; break;
				default: key=17;
			}
			encodedString[keyCount] = (char)(((int)encodedString[keyCount]) ^ key); 
		}
		return new String(encodedString).intern();
	} 
}
