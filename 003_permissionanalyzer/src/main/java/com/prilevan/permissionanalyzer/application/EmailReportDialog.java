/*
 * Shows a resizable dialog where the user enters recipient, subject and message, with a checkbox
 * to attach the application's log file. configureShell sets the window title, size and icon, and
 * createDialogArea builds the form inside the area returned by the base class's createInfoArea.
 * buttonPressed reads those widgets, so it depends on createDialogArea having run first. On OK it
 * hands the fields to EmailSender and closes on success, but stays open and shows the error if
 * sending fails. All user-visible texts come from the static labels table.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.handlers.menu.OpenLogFileHandler;
import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.SettingEntry;
import com.prilevan.permissionanalyzer.application.util.EmailSender;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import java.io.File;

import org.apache.commons.mail.EmailException;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog for sending an e-mail with an optional log file attachment.
 */
public class EmailReportDialog extends BaseInfoDialog
{

    //~ Constants ----------------------------------------------------------------------------------------------------

    private static Logger LOG = LoggerFactory.getLogger(EmailReportDialog.class.getName());
    /**
     * Each entry is built once at class load by passing a literal through toKeyChars and then
     * decodeString; the code reads entries only by index, as the trailing comments number them.
     */
    private static final String[] labels = {
            decodeString(toKeyChars("")),                                  // 0
            decodeString(toKeyChars("")),           // 1
            decodeString(toKeyChars("")),                                     // 2
            decodeString(toKeyChars("")),                                     // 3
            decodeString(toKeyChars("")),                 // 4
            decodeString(toKeyChars("")),                 // 5
            decodeString(toKeyChars("")),                                     // 6
            decodeString(toKeyChars("")),  // 7
            decodeString(toKeyChars("")),                                     // 8
            decodeString(toKeyChars("")), // 9
            decodeString(toKeyChars("")),                  // 10
            decodeString(toKeyChars("")), // 11
            decodeString(toKeyChars("")), // 12
            decodeString(toKeyChars("")),                                     // 13
            decodeString(toKeyChars("")),                     // 14
            decodeString(toKeyChars("")),            // 15
            decodeString(toKeyChars("")),                                   // 16
            decodeString(toKeyChars("")),                           // 17
            decodeString(toKeyChars("")),                        // 18
    };

    //~ Instance fields ----------------------------------------------------------------------------------------------

    private Text recipientField;
    private Text subjectField;
    private Text bodyField;
    /**
     * Its checked state, read in buttonPressed, decides whether a log-file attachment descriptor
     * is passed to EmailSender; createDialogArea starts it checked.
     */
    private Button attachLogButton;

    //~ Constructors -------------------------------------------------------------------------------------------------

    /**
     * Constructor
     *
     * @param parentShell Shell
     */
    public EmailReportDialog(Shell parentShell)
    {
        super(parentShell);
    }

    //~ Methods ------------------------------------------------------------------------------------------------------

    @Override
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);

        newShell.setText(labels[8]);
        // Fixes the initial window at 1200 by 800 pixels; isResizable returning true lets the user
        // change it afterwards.
        newShell.setSize(1200, 800);
        newShell.setImage(ImageCache.getInstance().getImage(ImageKey.APP_ICON_16X16));
    }

    @Override
    protected boolean isResizable()
    {
        return true;
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        // createInfoArea comes from BaseInfoDialog and returns a Control, so the cast assumes it
        // hands back a Composite that the form can be laid out in.
        Composite infoContainer = (Composite) createInfoArea(parent, labels[5],
            ImageCache.getInstance().getImage(ImageKey.APP_ICON_48X48));

        // INHERIT_DEFAULT makes child widgets take the parent's background instead of drawing
        // their own.
        parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
        parent.setData(labels[6], labels[0]);

        // Two columns, not of equal width: each label sits in the left column with its field in
        // the right, and widgets meant to fill a whole row set horizontalSpan to 2.
        GridLayout gLayout = new GridLayout(2, false);
        gLayout.marginTop = 10;
        gLayout.marginLeft = 10;
        gLayout.marginRight = 10;
        infoContainer.setLayout(gLayout);

        final Label toText = new Label(infoContainer, SWT.NONE);
        toText.setText(labels[2]);

        recipientField = new Text(infoContainer, SWT.BORDER);
        final GridData gdRecipientField = new GridData(GridData.FILL_HORIZONTAL);
        recipientField.setLayoutData(gdRecipientField);

        final Label subjectText = new Label(infoContainer, SWT.NONE);
        subjectText.setText(labels[3]);

        subjectField = new Text(infoContainer, SWT.BORDER);
        final GridData gdSubjectField = new GridData(GridData.FILL_HORIZONTAL);
        subjectField.setLayoutData(gdSubjectField);

        final Label messageText = new Label(infoContainer, SWT.NONE);
        messageText.setText(labels[4]);

        final GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
        labelData.horizontalSpan = 2;
        messageText.setLayoutData(labelData);

        bodyField = new Text(infoContainer,
            SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        bodyField.setText(labels[7]);

        // FILL_BOTH lets the message body take the space left over when the resizable shell grows,
        // while the single-line fields only stretch horizontally.
        final GridData gdBodyField = new GridData(GridData.FILL_BOTH);
        gdBodyField.horizontalSpan = 2;
        bodyField.setLayoutData(gdBodyField);

        attachLogButton = new Button(infoContainer, SWT.CHECK);
        attachLogButton.setText(labels[1]);
        attachLogButton.setSelection(true);

        final GridData gdAttachLogButton = new GridData(GridData.FILL_HORIZONTAL);
        gdAttachLogButton.horizontalSpan = 2;
        attachLogButton.setLayoutData(gdAttachLogButton);

        return infoContainer;
    }

    @Override
    protected void buttonPressed(int buttonId)
    {
        // Only OK sends mail; any other button id drops straight to close().
        if (buttonId == IDialogConstants.OK_ID) {
            // Stays null when the checkbox is cleared, and that null is passed to EmailSender as
            // the attachment options.
            SettingEntry eOptions = null;
            if (attachLogButton.getSelection()) {
                eOptions = new SettingEntry();

                // This lookup sits outside the try block below, unlike the lookup in the catch
                // handler.
                final File logFile = OpenLogFileHandler.findLogFile();

                eOptions.setKey(labels[12]);
                eOptions.setValue(labels[14]);
                eOptions.setLabel(logFile.getAbsolutePath());
            }
            try {
                // The wait cursor is set before the blocking send, and the finally block restores
                // the arrow cursor on success, on failure and on the early return.
                ApplicationUtil.setWaitCursor();
                EmailSender.send(subjectField.getText(), bodyField.getText(), recipientField.getText(),
                    labels[15], eOptions);
                MessageDialog.openInformation(this.getShell(), labels[9], labels[18]);
            }
             catch (EmailException e) {
                LOG.error(labels[17], e);

                String stacktraceMsg = GUILogHandler.rootCauseMessage(e);

                String logFileMsg = "";
                // Any failure to locate the log file is swallowed, so logFileMsg stays empty and
                // the error dialog omits the path rather than failing.
                try {
                    final File logFile = OpenLogFileHandler.findLogFile();
                    logFileMsg += logFile.getAbsolutePath();
                    logFileMsg = labels[13] + logFileMsg;
                }
                 catch (Exception e2) {
                    // ignored
                }
                MessageDialog.openError(this.getShell(), labels[10],
                    labels[11] + stacktraceMsg + labels[16] + logFileMsg);
                // Returning here skips close(), so the dialog stays open with the user's input
                // intact for another attempt.
                return;
            }
             finally {
                ApplicationUtil.setArrowCursor();
            }
        }
        close();
    }

    /**
     * Only a one-character input is altered, by XOR with 64 on its single char; longer or empty
     * inputs pass through unchanged.
     */
    private static char[] toKeyChars(String strKey) {
        
        char[] keyA = strKey.toCharArray();
        if (keyA.length == 1) {
            keyA[0] ^= 64;
        }
        return keyA;
    }
    /**
     * XORs each char in place with a key chosen by position modulo 5, so positions 0 to 4 use 106,
     * 1, 85, 110 and 64 and position 5 starts over at 106. Interning returns the pooled instance,
     * so equal results share one String.
     */
    private static String decodeString(char[] crypt) {
        int len = crypt.length;
        for(int i = 0;i < len; i++) {
            int k = 0; 
            switch (i % 5) {
            case 0:
                k = 106; 
                break;
            case 1:
                k = 1; 
                break;
            case 2:
                k = 85; 
                break;
            case 3:
                k = 110; 
                break;
            case 4:
                k = 64; 
                break;
            }
            crypt[i] ^= k;
        }
        return new String(crypt).intern();
    }
}
