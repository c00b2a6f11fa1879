/*
 * Opens a ProgressMonitorDialog on the active shell and runs a ProgressTask in it, passing this
 * launcher and the notifyListeners flag. If the task fails or is interrupted, the error is shown
 * to the user and also logged through AppSettings.log, with the exception attached.
 */
package com.prilevan.permissionanalyzer.application;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

class ProgressDialogLauncher implements Runnable
{
    /**
     * Passed unchanged to ProgressTask; this class never reads it otherwise.
     */
    private final boolean notifyListeners;
    final AppSettings settings;

    ProgressDialogLauncher(final AppSettings as, final boolean nl)
    {
        this.settings = as;
        this.notifyListeners = nl;
    }
    
    private static final String m00 = decodeString(toKeyChars(""));
    private static final String m01 = decodeString(toKeyChars(""));
    private static final String m02 = decodeString(toKeyChars(""));

    /**
     * Launch the progress monitor.
     */
    @Override
    public void run()
    {
        try
        {
            // fork = true runs the task on a separate thread, and cancelable = false hides the
            // Cancel button. run blocks until the task ends.
            new ProgressMonitorDialog(Display.getDefault().getActiveShell()).run(true, false, new ProgressTask(this, notifyListeners));
        }
        catch (InvocationTargetException | InterruptedException iee)
        {
            // The error text is the exception's own message appended to a fixed prefix; the same
            // message goes to the log below with the full stack trace.
            MessageDialogs.showMessage(SWT.ICON_ERROR, m01, m00 + iee.getMessage());
            AppSettings.log.error(m02 + iee.getMessage(), iee);
        }
    }
    
    private static char[] toKeyChars(String s)
    {
        char chars[] = s.toCharArray();

        if (chars.length == 1)
        {
            chars[0] ^= 0x5f;
        }
        
        return chars;
    }

    private static String decodeString(char s[])
    {
        char result[] = s;
        int lenResult = result.length;
        for (int x=0; x < lenResult; x++)
        {
            // The key cycles through five values by x % 5; indexes 3 and 4 both use 95.
            result[x] = (char)(result[x] ^ (x % 5 == 0 ? 7 : x % 5 == 1 ? 79 : x % 5 == 2 ? 109 : x % 5 == 3 ? 95 : 95));
        }
        
        return (new String(result)).intern();
    }
}
