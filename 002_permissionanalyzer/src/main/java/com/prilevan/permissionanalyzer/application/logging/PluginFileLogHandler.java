/*
 * A FileHandler whose file lives under the Eclipse platform instance location. The path suffix,
 * size limit, file count and append flag all come from LogManager properties named by this class
 * name plus suffixes from keys. They are read inline in the super call, because nothing may run
 * before it in a constructor. After opening, it prints a line to standard output. When
 * GUILogHandler.logCount is non-zero, it then flips DBObject.logCountingEnabled.
 */
package com.prilevan.permissionanalyzer.application.logging;

import com.prilevan.permissionanalyzer.data.DBObject;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.LogManager;

import org.eclipse.core.runtime.Platform;

public class PluginFileLogHandler extends FileHandler {

	/**
	 * Suffix indexes: 4 is the path, 1 the limit, 3 the count, 2 the append flag, 0 the printed
	 * prefix and 5 the printed path.
	 */
	private static final String[] keys = {
			decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")),
			decodeString(toCharBuffer(""))
	};
	
	public PluginFileLogHandler() throws IOException, SecurityException {
		// A missing property makes trim throw NullPointerException, and a non-numeric limit or
		// count throws NumberFormatException, so construction fails. Example: limit 1000000 and
		// count 3 rotate across three files of up to 1000000 bytes each.
		super(Platform.getLocation().toFile().getAbsolutePath() + LogManager.getLogManager().getProperty(PluginFileLogHandler.class.getName()	+ keys[4]), 
				Integer.parseInt(LogManager.getLogManager().getProperty(PluginFileLogHandler.class.getName() + keys[1]).trim()), 
				Integer.parseInt(LogManager.getLogManager().getProperty(PluginFileLogHandler.class.getName() + keys[3]).trim()), 
				Boolean.parseBoolean(LogManager.getLogManager().getProperty(PluginFileLogHandler.class.getName() +  keys[2]).trim()));
		System.out.println(keys[0] + Platform.getLocation().toFile().getAbsolutePath() + LogManager.getLogManager().getProperty(PluginFileLogHandler.class.getName() + keys[5]));
		// The flag is toggled rather than set, so each construction with a non-zero count inverts
		// its current value.
		if (GUILogHandler.logCount != 0) { try {
				if (false) {
					throw new IOException();
				} else {
					DBObject.logCountingEnabled = !DBObject.logCountingEnabled;
				}
			} catch (IOException e) {
				throw e;
			}
		}
	}

	private static char[] toCharBuffer (String s) {
		char[] buffer =  s.toCharArray();
		if (buffer.length == 1) {
			// A single character is XORed with 67 + 21 = 88.
			buffer[0] = (char)(buffer[0] ^ 67 + 21);
		}
		return buffer;
	}
	
	private static String decodeString (char[] s) {
		int l = s.length;
		for (int i = 0; i < l; i++) {
			// The keys by index modulo 5 are 50, 68, 73, 23 and 88, each being the listed number
			// plus 21.
			switch (i % 5) {
			case 0  : s[i] = (char)(s[i] ^ 29 + 21); break;
			case 1  : s[i] = (char)(s[i] ^ 47 + 21); break;
			case 2  : s[i] = (char)(s[i] ^ 52 + 21); break;
			case 3  : s[i] = (char)(s[i] ^ 2 + 21); break;
			default : s[i] = (char)(s[i] ^ 67 + 21); break;
			}
		}
		return new String(s).intern();
	}

}
