/*
 * Static helpers for the SWT front end. They switch the cursor of every open shell between wait
 * and arrow, locate the install directory and a cache directory beneath it, download text from a
 * URL built on a fixed prefix, and hold a process-wide busy flag. The cursor helpers go through
 * syncExec, so any thread may call them, and they return only after the UI thread has set the
 * cursor. Path and URL fragments, a log message and the text appended after each downloaded line
 * all come from lookupStrings.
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
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApplicationUtil {

    private static Logger log = LoggerFactory.getLogger(ApplicationUtil.class.getName());

    private static boolean busy = false;

    /**
     * System cursors are fetched once, when the class loads, so loading this class calls
     * Display.getDefault().
     */
    static final Cursor waitCursor = Display.getDefault().getSystemCursor(SWT.CURSOR_WAIT);

    static final Cursor arrowCursor = Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW);

    public static void setWaitCursor() {
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                org.eclipse.swt.widgets.Shell shells[];
                int j = (shells = Display.getDefault().getShells()).length;
                for (int i = 0; i < j; i++) {
                    Shell shell = shells[i];
                    shell.setCursor(waitCursor);
                }

            }

        });
    }

    public static void setArrowCursor() {
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                org.eclipse.swt.widgets.Shell shells[];
                int j = (shells = Display.getDefault().getShells()).length;
                for (int i = 0; i < j; i++) {
                    Shell shell = shells[i];
                    shell.setCursor(arrowCursor);
                }

            }

        });
    }

    /**
     * Creates the whole directory chain when it is missing and always returns the absolute path
     * with a trailing separator. A creation failure is only logged, so the returned directory may
     * not exist.
     */
    public static String ensureCacheDirectory() {

        final File cacheDir = new File(getInstallDirectory() + lookupStrings[2]);
        if (!cacheDir.exists()) {
            try {
                Files.createDirectories(Paths.get(cacheDir.getAbsolutePath()));
            } catch (IOException e) {
                log.error(lookupStrings[3], e);
            }
        }
        return cacheDir.getAbsolutePath() + File.separator;
    }

    public static String getInstallDirectory() {
        // The file part of the platform install location URL, made absolute, gives the directory
        // path.
        final File installDir = new File(Platform.getInstallLocation().getURL().getFile());
        String installDirPath = installDir.getAbsolutePath();
        if (!installDirPath.endsWith("") && !installDirPath.endsWith("")) {
            installDirPath += File.separator;
        }
        return installDirPath;
    }

    /**
     * Reads the response with the platform default charset and appends lookupStrings[0] after
     * every line, including the last. Connection and read errors reach the caller as IOException.
     */
    public static String fetchUrlText(String urlPart) throws IOException {
        final URL requestUrl = new URL(lookupStrings[1] + urlPart);
        final URLConnection connection = requestUrl.openConnection();
        final InputStream inputStream = connection.getInputStream();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        final StringBuilder builder = new StringBuilder();

        try {
            String line;
            while ((line = reader.readLine()) != null)
                builder.append(line + lookupStrings[0]);
            reader.close();

        } catch (IOException ioe) {
            throw ioe;

        }

        return builder.toString();
    }

    public static boolean isBusy() {
        return busy;
    }

    public static void setBusy(boolean busy) {
        ApplicationUtil.busy = busy;
    }

    /**
     * Flips a lone character before decoding; empty or longer input passes through unchanged.
     */
    private static char[] toXorChars(String r) {

        char[] items = r.toCharArray();
        if (items.length == 1)
            items[0] =  (char) (items[0] ^ '\030');
        return items;

    }

    /**
     * XORs each character in place with a five-character key, cycling through it by index modulo
     * 5, and returns the interned result.
     */
    private static String xorDecode(final char[] obj) {

        char[] r = obj;
        for (int i = 0; r.length > i; i++)
        {
            r[i] = (char) (r[i] ^ "X#-H\030".charAt(i % 5));
        }
        return new String(r).intern();

    }

    /**
     * Decoded during class initialization, so the entries are ready before any static method runs.
     */
    private static final String lookupStrings[] = { xorDecode(toXorChars("")),

    xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))

    };

}
