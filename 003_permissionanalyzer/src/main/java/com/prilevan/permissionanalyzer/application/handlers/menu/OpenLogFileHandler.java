/*
 * Locates the file that the application's own file log handler writes to and opens it with the
 * operating system's default program. A static initializer uses reflection, once, to make a
 * declared field of a handler class readable. findLogFile scans the root java.util.logging
 * logger's handlers and, on the first PluginFileLogHandler, reads element 0 of that field's File
 * array. Failures in either step end in an error dialog.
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

public class OpenLogFileHandler {
	
	private final static Logger logger = LoggerFactory.getLogger(OpenLogFileHandler.class.getName());
	
	/**
	 * Assigned only by the static block below and null if that block fails. A read through it then
	 * throws NullPointerException, which openLogFile's catch reports.
	 */
	private static Field filesField;

	private static final String[] labels;
	static {
		labels = new String[3];
		labels[0] = xorDecode(toCharBuffer(""));
		labels[1] = xorDecode(toCharBuffer(""));
		labels[2] = xorDecode(toCharBuffer(""));
	}

	static {
		try {
			// reflective access to the file array held by the log handler
			Class<?> handlerClass = Class.forName(xorDecode(toCharBuffer("")));
			filesField = handlerClass.getDeclaredField(xorDecode(toCharBuffer("")));
			filesField.setAccessible(true);
		} catch (Exception e) {
			logger.error(xorDecode(toCharBuffer("")), e);
			// This dialog opens during class initialization, with no parent shell.
			MessageDialog.openError(null, xorDecode(toCharBuffer("")), xorDecode(toCharBuffer(""))+e.getMessage());
		}
	}

	@Execute
	public void openLogFile(Shell parentShell){
		
		try{
			File logFile = findLogFile();
			if(logFile != null){
				// getCanonicalPath can throw IOException, which the catch below also reports.
				Program.launch(logFile.getCanonicalPath());
			} else throw new Exception(labels[0]);
		}catch(Exception ex){
			String errorTitle = labels[1];
			String errorMessage = labels[2]+ex.getMessage();
			MessageDialog.openError(null, errorTitle, errorMessage);
		}
	}
	
	public static File findLogFile(){
		
		// The empty name selects the root logger, where the application's handlers are installed.
		java.util.logging.Logger logger = java.util.logging.Logger.getLogger("");
		Handler[] handlers = logger.getHandlers();
		for(Handler handler : handlers){
			// instanceof also matches subclasses, and only the first matching handler is read.
			if(handler instanceof PluginFileLogHandler){
				
				try {
					// An empty File array raises ArrayIndexOutOfBoundsException, which is not
					// caught here and propagates to the caller.
					return ((File[])filesField.get(handler))[0];
				} catch (IllegalAccessException e) {
					return null;
				}
			}
		}
		
		return null;
	}
	// XOR string decoding helpers
	private static char[] toCharBuffer(final String value) { final char[] chars = value.toCharArray(); if (chars.length == 1) { chars[0] ^= 'M'; } return chars; }
	private static String xorDecode(final char[] chars) { final int length = chars.length; for (int i = 0; i < length; i++) { final char c = chars[i]; int key; switch (i % 5) { case 1: key = 75; break; case 4: key = 77; break; case 2: key = 39; break; case 3: key = 67; break; default: key = 94; } chars[i] = (char)(c ^ key); } return new String(chars).intern(); }

}
