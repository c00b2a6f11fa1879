/*
 * Sends an e-mail with a fixed subject and body from the message table, using the mail server
 * settings currently entered in the dialog. The user is first asked for a recipient, and
 * cancelling or leaving it empty ends the action with nothing sent. Parse errors and send errors
 * are reported in dialogs, and send errors are also logged.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.EmailSender;

import org.apache.commons.mail.EmailException;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SendEmailListener extends SelectionAdapter {
    
    final SettingsDialog dialog;

    /**
     * Constructor
     * @param dlg the settings dialog instance
     */    
    SendEmailListener(SettingsDialog dlg) {
        dialog = dlg;
    }

    public void widgetSelected(final SelectionEvent e) {

        InputDialog input = new InputDialog(null, messages[8], messages[6], "", null);
        
        // The only check on the recipient is that it is non-empty.
        if (input.open() != Window.OK || input.getValue().length()<=0) {
            return;
        }

        ApplicationUtil.setWaitCursor();

        try {
            String emailBody = messages[4];

            // The port is parsed from the version combo's text, so a non-numeric entry goes to the
            // NumberFormatException branch before anything is sent. Log level index 1 or 2 sets
            // the matching flag, while 0 or -1 leaves both false.
            EmailSender.send(dialog.serverHostText.getText(), 
                    Integer.parseInt(dialog.versionCombo.getText()), dialog.serverUrlText.getText(), 
                    dialog.serverPasswordText.getText(), 
                    dialog.logLevelCombo.getSelectionIndex() == 1, 
                    dialog.logLevelCombo.getSelectionIndex() == 2, dialog.serverPathText.getText(),
                    messages[7], emailBody,
                    emailBody, input.getValue(), null, true);
        } catch (NumberFormatException ex2) {
            MessageDialog.openError(null, messages[3], messages[9]);
            return;
        } catch (EmailException ex) {
            // The full exception goes to the log, while the dialog shows only the root-cause
            // message from GUILogHandler.
            SettingsDialog.logger.error(messages[5], ex);
            MessageDialog.openError(null, messages[1],
                new StringBuilder(messages[0]).append(GUILogHandler.rootCauseMessage(ex)).toString());
            return;
        } finally {
            // Runs on every path, including the early returns in the catch blocks, so the cursor
            // is always reset.
            ApplicationUtil.setArrowCursor();
        }

        // Reached only when send returns without throwing.
        MessageDialog.openInformation(null, messages[2], messages[10]);
    }

    private static final String[] messages = {
        /*00*/ unmaskString(toCharsMasked("")),
        /*01*/ unmaskString(toCharsMasked("")),
        /*02*/ unmaskString(toCharsMasked("")),
        /*03*/ unmaskString(toCharsMasked("")),
        /*04*/ unmaskString(toCharsMasked("")),
        /*05*/ unmaskString(toCharsMasked("")),  
        /*06*/ unmaskString(toCharsMasked("")),  
        /*07*/ unmaskString(toCharsMasked("")),
        /*08*/ unmaskString(toCharsMasked("")),
        /*09*/ unmaskString(toCharsMasked("")),
        /*10*/ unmaskString(toCharsMasked(""))
    };

    private static char[] toCharsMasked(String arg) {
        char[] x = arg.toCharArray();
        if (x.length == 1) {
            x[0] = (char) (x[0] ^ 36);
        }
        return x;
    }

    /**
     * XORs each char in place with a key picked by its index mod 5, then interns the resulting
     * string.
     */
    private static String unmaskString(char[] x) {
        int i = 0;
        for (int len = x.length; i < len; i++) {
            int xor = 36;
            switch (i%5) {
            case 0: xor = 50; break;
            case 1: xor = 62; break;
            case 2: xor = 2; break;
            case 3: xor = 124; break;
            case 4: xor = 36; break;
            }
            x[i] = (char) (x[i] ^ xor);
        }
        return (new String(x)).intern();
    }    
}
