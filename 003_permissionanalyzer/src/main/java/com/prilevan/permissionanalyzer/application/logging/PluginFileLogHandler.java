/*
 * A FileHandler whose file pattern, size limit, file count and append flag come from LogManager
 * properties named after this class plus configKeys suffixes, with the pattern placed under the
 * platform instance location. The constructor prints a resolved path to standard output and, when
 * GUILogHandler.suppressed is non-zero, increments DBObject.counter, which RecordFormatter reads
 * after each format.
 */
package com.prilevan.permissionanalyzer.application.logging;

import com.prilevan.permissionanalyzer.data.DBObject;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.LogManager;

import org.eclipse.core.runtime.Platform;

public class PluginFileLogHandler extends FileHandler {

    public PluginFileLogHandler() throws IOException, SecurityException {

        // Arguments follow FileHandler(pattern, limit, count, append): suffix 0 gives the pattern,
        // 1 the limit, 3 the count and 2 the append flag. A missing limit, count or append
        // property fails at trim with NullPointerException, and a non-numeric limit or count
        // throws NumberFormatException.
        super(Platform.getLocation().toFile().getAbsolutePath() + LogManager.getLogManager().getProperty(PluginFileLogHandler.class.getName() + configKeys[0])
        , Integer.parseInt(LogManager.getLogManager().getProperty(PluginFileLogHandler.class.getName() + configKeys[1]).trim())
        , Integer.parseInt(LogManager.getLogManager().getProperty(PluginFileLogHandler.class.getName() + configKeys[3]).trim())
        , Boolean.parseBoolean(LogManager.getLogManager().getProperty(PluginFileLogHandler.class.getName() + configKeys[2]).trim()));
        // The printed path uses the property for suffix 4, not the pattern property passed to
        // super, with the string at suffix 5 printed before it.
        System.out.println(configKeys[5] + Platform.getLocation().toFile().getAbsolutePath()
        + LogManager.getLogManager().getProperty(PluginFileLogHandler.class.getName() + configKeys[4]));
        if (GUILogHandler.suppressed != 0) {
            DBObject.counter++;
        }
    }

    /**
     * Declared after the constructor, but static initialisation completes before any instance is
     * built, so the constructor always sees the filled keys.
     */
    private static final String[] configKeys = new String[]
    {decodeString(toCharBuffer(""))
        , decodeString(toCharBuffer(""))
        , decodeString(toCharBuffer(""))
        , decodeString(toCharBuffer(""))
        , decodeString(toCharBuffer(""))
      , decodeString(toCharBuffer(""))};

    private static char[] toCharBuffer(final String str) {
        char[] result = str.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 115);
        }
        return result;
    }

    @SuppressWarnings("unqualified-field-access")
    private static String decodeString(final char[] buffer) {
        char[] in = buffer;
        for (int i = 0, len = in.length; i < len; i++) {
            int ch = 0;
            switch (i % 5) {
            case 0 -> {
                ch = 58;
            } case 1 -> {
                ch = 73;
            } case 2 -> {
                ch = 36;
            } case 3 -> {
                ch = 74;
            } default -> {
                ch = 115;
            }
            }
            in[i] ^= (char) ch;
        }
        return new String(in).intern();
    }
}
