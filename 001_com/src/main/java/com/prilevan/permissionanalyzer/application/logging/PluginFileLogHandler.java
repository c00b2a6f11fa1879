/*
 * FileHandler that writes log files under the Eclipse platform location. The file name pattern,
 * size limit, file count and append flag come from LogManager properties named after this class.
 * The resolved location is printed to standard output once at construction.
 */
package com.prilevan.permissionanalyzer.application.logging;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.LogManager;

import org.eclipse.core.runtime.Platform;

/**
 * Java-Logging handler which logs into a file (at {@link Platform#getLocation()}).
 */
public class PluginFileLogHandler extends FileHandler {
	
	/**
	 * Suffixes for property names: index 4 is the file pattern, 3 the size limit, 1 the file count
	 * and 5 the append flag. Index 0 names the path that is printed, and index 2 is the printed
	 * prefix.
	 */
	private static final String[] propertyKeys = new String[] {
		xorDecode(decodeChars("")), 
		xorDecode(decodeChars("")), 
		xorDecode(decodeChars("")), 
		xorDecode(decodeChars("")), 
		xorDecode(decodeChars("")), 
		xorDecode(decodeChars(""))
	};
	/**
	 * Reads the properties (see {@link PluginFileLogHandler})
	 */
	public PluginFileLogHandler() throws IOException, SecurityException {
		// The limit, count and append properties must be present and the numbers must parse. If
		// one is absent, trim throws on null, and a non-number makes parseInt throw, so the
		// handler is never built.
		super(Platform.getLocation().toFile().getAbsolutePath() + LogManager.getLogManager().getProperty(PluginFileLogHandler.class.getName() + propertyKeys[4]), 
				Integer.parseInt(LogManager.getLogManager().getProperty(PluginFileLogHandler.class.getName() + propertyKeys[3]).trim()), 
				Integer.parseInt(LogManager.getLogManager().getProperty(PluginFileLogHandler.class.getName() + propertyKeys[1]).trim()),
				Boolean.parseBoolean(LogManager.getLogManager().getProperty(PluginFileLogHandler.class.getName() + propertyKeys[5]).trim())
				); 
		
		System.out.println(propertyKeys[2] + Platform.getLocation().toFile().getAbsolutePath() + LogManager.getLogManager().getProperty(PluginFileLogHandler.class.getName() + propertyKeys[0]));
	}

	/**
	 * Single-char inputs are XORed with a fixed value, and other lengths pass through unchanged to
	 * xorDecode.
	 */
	private static char[] decodeChars(String key){
		char[] charKey = key.toCharArray();
		if(charKey.length == 1 ) {
			charKey[0] = (char)(79^(int)charKey[0]);
		}
		return charKey;
	}
	
	/**
	 * XORs each char in place with one of five fixed values by position modulo 5, then returns the
	 * interned result.
	 */
	private static String xorDecode(char[] encodedString) {
		int keyCount = -1;
		int keyLength = encodedString.length;
		while (keyCount++ < keyLength - 1) {
			int key;
			switch (keyCount % 5) {
				case 0: key=110; break;
				case 1: key=11; break;
				case 2: key=122; break;
				case 3: key=126; break;
				default: key=79;
			}
			encodedString[keyCount] = (char)(((int)encodedString[keyCount]) ^ key); 
		}
		return new String(encodedString).intern();
	} 
}
