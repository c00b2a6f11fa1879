/*
 * Locates the file written by the PluginFileLogHandler attached to a java.util.logging logger and
 * opens it with the operating system. At class load a static block reflects a declared field and
 * makes it accessible. findLogFile reads that field as a File array from the first matching
 * handler and returns its first entry. When no handler matches, openLogFile raises its own
 * exception, so a missing file and a launch failure end in the same error dialog.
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

public class OpenLogFileHandler
{

    //****************************************************************************************************************************
    // Static private attributes
    private static Logger log = LoggerFactory.getLogger(OpenLogFileHandler.class.getName());
    /**
     * Set only by the static block. If that lookup failed it stays null, and filesField.get on a
     * matching handler then throws NullPointerException, which is not caught in findLogFile but is
     * caught in openLogFile.
     */
    private static Field filesField;
    private static final String[] texts = {
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
    };
    
    
    //****************************************************************************************************************************
    // Overridable public methods
    @Execute
    public void openLogFile(final Shell shell) {
        try {
            final File file = findLogFile();
            if (file != null) {
                // getCanonicalPath can throw IOException, and the catch below turns it into the
                // same error dialog.
                Program.launch(file.getCanonicalPath());
            } else {
                // Thrown on purpose, so a missing log file is reported through the same catch as
                // any launch failure.
                throw new Exception(texts[0]);
            }
        } catch (final Exception e) {
            MessageDialog.openError(null, texts[1], texts[2] + e.getMessage());
        }
    }
    
    public static File findLogFile() {
        java.util.logging.Logger logger = java.util.logging.Logger.getLogger("");
        try {
            // Only handlers attached directly to this logger are searched, and the first
            // PluginFileLogHandler found wins.
            for (Handler h : logger.getHandlers()) {
                if (h instanceof PluginFileLogHandler) {
                    File[] files = (File[]) filesField.get(h);
                    // Assumes the handler's array holds at least one file, since an empty array
                    // would throw here.
                    return files[0];
                }
           }
        } catch (final IllegalAccessException e2) {
            // field not readable: no log file is reported
        }
        return null;
    }
    
    // Makes the log handler's file list readable by reflection
    static {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones.
        // Because this runs at class load, the field is ready before the first call to
        // findLogFile.
        try {
            filesField = Class.forName(decodeXor(toXorChars(""))).getDeclaredField(decodeXor(toXorChars("")));
            filesField.setAccessible(true);
        } catch (Exception e) {
            log.error(decodeXor(toXorChars("")), e);  
            // Runs during class initialisation, with no parent shell.
            MessageDialog.openError(null, 
                    decodeXor(toXorChars("")),
                    decodeXor(toXorChars("")) + e.getMessage());
        }
    }

    private static char[] toXorChars(final String s) {
        char[] cc = s.toCharArray();
        if (cc.length == 1) {
            // A one-character string gets 0x6 here and 0x12 at index 0 below, a net XOR of 0x14.
            cc[0] ^= 0x6;
        }
        return cc;
    }
    
    private static String decodeXor(final char cc[]) {
        for (int i = 0, l = cc.length; l > i; i++) {
            // The key cycles by i % 5 as 0x12, 0x2e, 0x20, 0x7e and then 0x6. For example, index 8
            // gives 8 % 5 = 3 and so the key 0x7e.
            cc[i] ^= (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 0x6 : 0x7e : 0x20 : 0x2e : 0x12);
        }
        return new String(cc).intern();
    }

}
