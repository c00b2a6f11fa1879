/*
 * Shows a resizable form for emailing a report, with sender and recipient fields, a scrollable
 * editable body and a checkbox, selected by default, for attaching the application's log file.
 * Pressing the button with id 0 builds an optional attachment entry and shows a wait cursor while
 * EmailSender.send runs. On success it reports the result and closes. An EmailException is logged
 * and shown with its root cause and, when it can be found, the log file path, and the dialog stays
 * open. Any other button closes without sending. Texts come from a messages table decoded at class
 * load by toCharBuffer and xorDecode with this class's own keys.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.handlers.menu.OpenLogFileHandler;
import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.EmailSender;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.SettingEntry;

import org.apache.commons.mail.EmailException;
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

public class SendReportDialog extends AbstractInfoDialog {

    private static Logger logger = LoggerFactory.getLogger(SendReportDialog.class.getName());

    private Text fromField;

    private Text toField;

    private Text bodyField;

    /**
     * Read at send time to decide whether the log file is attached.
     */
    private Button attachLogButton;

    public SendReportDialog(final Shell parentShell) {
        super(parentShell);
    }

    /**
     * Configure the shell.
     * @param shell
     */
    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(messages[18]);
        // Fixed starting size of 1200 by 800; isResizable lets the user change it afterwards.
        shell.setSize(1200, 800);
        shell.setImage(
                ImageCache.getInstance().getImage(ImageKey.APP_ICON_16X16));

    }

    @Override
    protected boolean isResizable() {
        return true;
    }


    @Override
    protected Control createDialogArea(final Composite parentArea) {
        final Composite root = (Composite) super.createHeader(parentArea, messages[3],
                ImageCache.getInstance().getImage(ImageKey.APP_ICON_48X48));

        parentArea.setBackgroundMode(SWT.INHERIT_DEFAULT);
        // Stores a key/value pair, both from the messages table, on the dialog area widget.
        parentArea.setData(messages[6], messages[1]);

        // Two columns: each label sits beside its text field, while the message label, body and
        // checkbox span both columns.
        final GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginTop = 10;
        gridLayout.marginLeft = 10;
        gridLayout.marginRight = 10;
        root.setLayout(gridLayout);

        // For the "FROM" label
        final Label fromLabel = new Label(root, SWT.NONE);
        fromLabel.setText(messages[7]);

        // For the from text
        fromField = new Text(root, SWT.BORDER);
        fromField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // For the "TO" label
        final Label toLabel = new Label(root, SWT.NONE);
        toLabel.setText(messages[2]);

        // For the TO text
        toField = new Text(root, SWT.BORDER);
        toField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // For the message Label
        final Label messageLabel = new Label(root, SWT.NONE);
        messageLabel.setText(messages[4]);
        final GridData gd_messageLabel = new GridData(GridData.FILL_HORIZONTAL);
        gd_messageLabel.horizontalSpan = 2;
        messageLabel.setLayoutData(gd_messageLabel);

        // For the report message
        bodyField = new Text(root, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        // Starts with prefilled text that the user can edit before sending.
        bodyField.setText(messages[5]);
        // The body is the only widget that grabs spare space both horizontally and vertically, so
        // resizing the dialog grows it.
        final GridData gd_bodyField = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd_bodyField.horizontalSpan = 2;
        bodyField.setLayoutData(gd_bodyField);

        // checkbox to attach log files
        attachLogButton = new Button(root, SWT.CHECK);
        attachLogButton.setText(messages[0]);
        // Selected by default, so the log is attached unless the user unchecks it.
        attachLogButton.setSelection(true);
        final GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = 2;
        attachLogButton.setLayoutData(gridData);

        return root;
    }


    @Override
    protected void buttonPressed(int buttonId) {

        // Id 0 is the JFace OK button id; every other id skips sending and just closes the dialog.
        if (buttonId == 0) {
            // send the report

            SettingEntry fileAttachment = null;
            // The attachment stays null when the box is unchecked, and EmailSender.send then
            // receives null for it.
            if (attachLogButton.getSelection()) {
                fileAttachment = new SettingEntry();
                fileAttachment.setKey(messages[12]);
                fileAttachment.setValue(messages[14]);
                // The entry's label carries the log file's absolute path; its key and value are
                // fixed strings from the table.
                fileAttachment.setLabel(OpenLogFileHandler.findLogFile().getAbsolutePath());
            }

            try {
                // The wait cursor is set inside the try, so the finally block restores the arrow
                // cursor on success, on the error path's early return and on any unchecked
                // exception, which is not caught here and propagates.
                ApplicationUtil.setWaitCursor();
                EmailSender.send(toField.getText(), bodyField.getText(), fromField.getText(),
                        messages[11], fileAttachment);
                // After success, control falls through to close().
                MessageDialog.openInformation(getShell(), messages[10], messages[17]);
            } catch (EmailException e) {
                logger.error(messages[9], e);
                String filePath = "";
                try {
                    // Locating the log file is attempted again for the error text; any failure is
                    // swallowed and filePath stays empty, so the message simply omits the path.
                    filePath = OpenLogFileHandler.findLogFile().getAbsolutePath();
                    filePath = new StringBuilder(messages[13]).append(filePath).toString();
                } catch (Exception e2) {
                    // do nothing
                }

                MessageDialog.openError(getShell(), messages[15],
                        new StringBuilder(messages[8]).append(GUILogHandler.rootCauseMessage(e))
                        .append(messages[16]).append(filePath).toString());
                // Returning skips close(), so the dialog stays open with the user's input for
                // another attempt; the finally block still runs first.
                return;
            } finally {
                ApplicationUtil.setArrowCursor();
            }
        }

        close();
    }

    /**
     * Nineteen entries, indices 0 to 18, each referenced above, decoded once at class
     * initialization with keys that differ from SearchDialog's.
     */
    private static final String[] messages = { xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer(""))
    };

    private static char[] toCharBuffer(final String input) {
        final char[] chars = input.toCharArray();

        // a string shorter than two characters gets its first character masked once more
        if (chars.length == 1) {
            // A one-character input is masked with 80 here and with 83 at index 0 in xorDecode, a
            // net XOR of 80 ^ 83 = 3.
            chars[0] = (char) (chars[0] ^ 80);
        }
        return chars;
    }

    private static String xorDecode(char[] input) {
        // Position i uses keys[i % 5]; for example, position 8 uses 15 and position 9 uses 80.
        final int[] keys = new int[] { 83, 125, 76, 15, 80 };
        int length = input.length;
        for (int i = 0; i < length; ++i) {
            input[i] = (char) (input[i] ^ keys[i%5]);
        }
        // The input array is overwritten during decoding, and interning makes equal decoded
        // strings share one instance.
        return new String(input).intern();
    }
}
