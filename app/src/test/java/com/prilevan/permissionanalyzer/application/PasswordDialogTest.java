/*
 * Checks PasswordDialog on its OK path with a wrong password. With the runtime started once for
 * the class, the test types a non-matching password, presses OK, and then expects exactly one
 * dialog shown, the password dialog still open and the stored settings value unchanged.
 */
package com.prilevan.permissionanalyzer.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.prilevan.permissionanalyzer.settings.UiDriver;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The start's password check: a password that does not match the stored one lets nobody in. */
class PasswordDialogTest {

    @BeforeAll
    static void startRuntime() throws Exception {
        // startWithDisplay creates the display on this thread before the framework starts, so the
        // dialog below runs on the UI thread.
        OsgiTestRuntime.startWithDisplay();
    }

    @Test
    void aWrongPasswordIsRefused() {
        Display display = Display.getDefault();
        Shell parent = new Shell(display);
        PasswordDialog dialog = new PasswordDialog(parent);
        try {
            dialog.create();
            // The stored value is read before typing so the last assertion can compare it with the
            // value after OK.
            String before = PermissionSettings.getInstance().getText2();
            // The password field is the first Text whose style has the SWT.PASSWORD bit.
            Text field = UiDriver.all(dialog.getShell(), Text.class).stream()
                    .filter(t -> (t.getStyle() & SWT.PASSWORD) != 0).findFirst().get();
            field.setText("not the password");

            // Each dialog seen while OK is handled is answered with CLOSE, and shown collects them
            // for the count below.
            List<UiDriver.Seen> shown = UiDriver.answering(d -> UiDriver.CLOSE,
                    () -> dialog.buttonPressed(IDialogConstants.OK_ID));

            assertEquals(1, shown.size(), "the user is told the password is not accepted");
            assertFalse(dialog.getShell() == null || dialog.getShell().isDisposed(), "the dialog stays open");
            assertEquals(before, PermissionSettings.getInstance().getText2(), "no password reaches the settings");
        } finally {
            // Closing and disposing in finally keeps a failed assertion from leaving shells open
            // for later tests.
            dialog.close();
            parent.dispose();
        }
    }
}
