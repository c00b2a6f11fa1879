/*
 * Finds the file written by a PluginFileLogHandler attached to the root java.util.logging logger
 * and opens it with the operating system's default program. A static block looks up a declared
 * field of a class named at load time through reflection and makes it accessible. findLogFile then
 * reads that field from the first matching handler as a File array. Failures surface as error
 * dialogs.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.logging.PluginFileLogHandler;

import java.io.File;
import java.lang.reflect.Field;
import java.util.logging.Handler;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("restriction")
public class OpenLogFileHandler {
	private static final Logger logger = LoggerFactory.getLogger(OpenLogFileHandler.class.getName());
    private static Field logFilesField;
	private static final String[] labels = {	decode(toCharBuffer("")),
	    											decode(toCharBuffer("")),
	    											decode(toCharBuffer(""))	};
	
	static {
		try {
			// Runs once on class load; if the class or field lookup fails, the error is logged and
			// shown, and logFilesField stays null.
			Class<?> logHandler = Class.forName(decode(toCharBuffer(""))); 
			logFilesField = logHandler.getDeclaredField(decode(toCharBuffer("")));
			logFilesField.setAccessible(true);
		}
		catch (Exception e) {
			logger.error(decode(toCharBuffer("")), e);
			MessageDialog.openError(null, decode(toCharBuffer("")), decode(toCharBuffer("")) + e.getMessage());
		}
	}
	
	/**
	 * Open log file handler method.
	 * 
	 * @param parentShell
	 *            The parent shell.
	 */
	@Execute
	public void openLogFile(Shell parentShell) {
		try {
			File logFile = findLogFile();
			if (logFile != null) {
				Program.launch(logFile.getCanonicalPath());
			} else {
				// A missing log file is turned into an exception so that it reaches the same
				// dialog as an I/O failure from getCanonicalPath, with labels[0] as its message.
				throw new Exception(labels[0]);
			}
		} catch (Exception e) {
			MessageDialog.openError(null, labels[2],
					labels[1] + e.getMessage());
		}

	}
	
	public static File findLogFile() {
		File logFile = null;
		java.util.logging.Logger rootLogger = java.util.logging.Logger.getLogger(""); //$NON-NLS-1$
		try {
			// check the loggers' handlers for a plugin log file handler 
	    	for (Handler handler : rootLogger.getHandlers()) {
	    		if (handler instanceof PluginFileLogHandler) {
	    			// Only the first PluginFileLogHandler counts, and only element 0 of its file
	    			// array; when no such handler is attached, null is returned.
	    			logFile = ((File[])logFilesField.get(handler))[0];
					break;
				} 
	    	}
		} catch (IllegalAccessException e) {
			// ignore
		}
		return logFile;
	}
	
	private static String decode(char[] value) {
		for (int i = 0, len = value.length; i < len; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 6; break;
				case 1: key = 8; break;
				case 2: key = 77; break;
				case 3: key = 21; break;
				default: key = 25; break;
			}
			value[i] = (char)(value[i] ^ key);
		}
		return new String(value).intern();
	}
	
	private static char[] toCharBuffer(String str) {
		char[] cArray = str.toCharArray();
		if (cArray.length == 1) cArray[0] ^= 0x19;
		return cArray;
	}
}
