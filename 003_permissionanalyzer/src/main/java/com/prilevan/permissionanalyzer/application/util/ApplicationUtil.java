/*
 * Static helpers for the running application: entering and leaving a busy state on the display
 * thread, finding the install and data directories, fetching a remote text file, and holding a
 * global initialised flag. The resources array is built at class load. It supplies the remote base
 * URL, the text appended after each line read, a log message, and the data directory's relative
 * name, in that index order.
 */
package com.prilevan.permissionanalyzer.application.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationUtil {
	private static Logger logger = LoggerFactory.getLogger(ApplicationUtil.class.getName());
	
	private static boolean initialized= false;
	
	/**
	 * Both cursors are fetched when the class is first loaded, so that load must happen where
	 * Display.getDefault() can be used.
	 */
	static final Cursor waitCursor= Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT);
	static final Cursor arrowCursor= Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW);
	
	private static final String[] resources = {xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
	};
	
	public static void enterBusyState() {
		// syncExec blocks the caller until the task has run on the display's UI thread.
		Display.getDefault().syncExec(new EnterBusyStateTask());
	}
	
	public static void exitBusyState() {
		Display.getDefault().syncExec(new ExitBusyStateTask());
	}
	
	public static String getDataDirectory() {
		// The directory name is concatenated directly onto the install path, so any separator
		// between them must come from getInstallPath or from resources[3].
		final File dataDir=new File(getInstallPath() + resources[3]);
		if (!dataDir.exists()) {
			try {
				Files.createDirectories(Paths.get(dataDir.getAbsolutePath()));
			} catch (final IOException e) {
				// A failed create is only logged and the path is still returned, so callers can
				// receive a directory that does not exist.
				ApplicationUtil.logger.error(resources[2], e);
			}
		}
		// The returned path always ends with File.separator, so a file name can be appended
		// directly.
		return dataDir.getAbsolutePath() + File.separator;
	}
	
	public static String getInstallPath() {
		String p=new File(Platform.getInstallLocation().getURL().getFile()).getAbsolutePath();
		if(!p.endsWith("") && !p.endsWith("")) {
			p+=File.separator;
		}
		return p;
	}
	
	public static String readRemoteText(final String fileName) throws IOException {
		
		// fileName is appended to the base URL exactly as given, with no encoding.
		final URL url = new URL(resources[0] + fileName);
		final URLConnection con=url.openConnection();
		final InputStream is=con.getInputStream();
        final BufferedReader br = new BufferedReader(new InputStreamReader(is));
        String line;

        final StringBuilder content = new StringBuilder();

        try {
            while ((line = br.readLine()) != null) {
                // readLine strips the original line endings, and resources[1] is appended after
                // every line, including the last. For example, lines a and b give a, resources[1],
                // b, resources[1].
                content.append(line + resources[1]);
            }
            br.close();
        } catch (final IOException e) {
            throw e;
        }

        return content.toString();
	}

	public static boolean getInitialized() {
		return initialized;
	}

	/**
	 * A plain static field with no synchronisation, shared by every caller in the process.
	 */
	public static void setInitialized(boolean initialized) {
		ApplicationUtil.initialized = initialized;
	}

	private static char[] toXorChars(String s){
		char[] ch = s.toCharArray();

		if(ch.length == 1){  // short strings get an extra XOR on the first char
			ch[0] ^= 78;
		}

		return ch;
	}

	// XORs each char with a key that cycles every five positions
	private static String xorDecode(char[] ch){
		for(int i= 0, len = ch.length; i<len; i++){
			char c = ch[i];
			switch (i%5) {
				case 0:
					c ^= 124;
					break;
				case 1:
					c ^= 84;
					break;
				case 2:
					c ^= 92;
					break;
				case 3:
					c ^= 51;
					break;
				case 4:
					c ^=  78;
					break;
			}
			ch[i] = c;
		}
		return new String(ch).intern();
	}

}
