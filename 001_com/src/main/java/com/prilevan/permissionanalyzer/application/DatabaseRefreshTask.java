/*
 * Refreshes the database as a progress-dialog task and reports the outcome in a message dialog. On
 * success it shows an information message. Any exception is logged and shown as an error that
 * includes the root-cause message. All texts come from the messages table, built at class load by
 * passing each literal through prepareChars and then decodeString.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.data.util.DBUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Task that refreshes the database and reports the outcome.
 *
 */
class DatabaseRefreshTask implements IRunnableWithProgress {
    
    final RunTaskListener runTaskListener;
    private static final String[] messages = {decodeString(prepareChars(""))
        ,decodeString(prepareChars("")) //$NON-NLS-1$
        ,decodeString(prepareChars("")) //$NON-NLS-1$
        ,decodeString(prepareChars("")) //$NON-NLS-1$
        ,decodeString(prepareChars("")) //$NON-NLS-1$
        ,decodeString(prepareChars(""))};  //$NON-NLS-1$
    
    /**
     * Default constructor.
     *
     * @param runTaskListener Owning listener.
     */
    DatabaseRefreshTask(RunTaskListener runTaskListener) {
        this.runTaskListener = runTaskListener;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        // Every exception from the refresh is caught here, so the outcome reaches the user through
        // a dialog and not as an InvocationTargetException thrown to the caller.
        try {
            DBUtil.refreshDatabase();
            MessageDialogs.showMessage(MessageDialog.INFORMATION, messages[3], messages[4]);
        } catch (Exception e) {
            SettingsDialog.logger.error(messages[2], e);
            // The error text is messages[5], then the root-cause message from GUILogHandler, then
            // messages[1].
            MessageDialogs.showMessage(MessageDialog.ERROR, messages[0],  //$NON-NLS-1$
                new StringBuilder(messages[5])
                    .append(GUILogHandler.rootCauseMessage(e)).append(messages[1]).toString());
        }
    }
    
    /**
     * A one-character literal is XORed with 24 before decodeString runs.
     */
    private static char[] prepareChars(String a) {
    	final char[] s = a.toCharArray();
    	
    	if (s.length==1) {
    		s[0] ^= 24;
    	}
    	return s;
    }
    
    /**
     * XORs chars in place with a mask that cycles every five positions: 67, 69, 46, 97, 24. For
     * example, index 6 gives 6 % 5 = 1 and mask 69.
     */
    private static String decodeString(final char[] a) {
        int b = 0;
        for (int l = a.length; b<l; ++b) {
            switch (b % 5) {
            	case 0:
                    a[b] ^= 67;
                    break;
                case 1:
                    a[b] ^= 69;
                    break;
                case 2:
                    a[b] ^= 46;
                    break;
                case 3:
                    a[b] ^= 97;
                    break;
                default:
                    a[b] ^= 24;
            }
        }
        return new String(a).intern();
    }
}
