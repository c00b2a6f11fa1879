package com.prilevan.permissionanalyzer.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Files;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The start's password check: a password that does not match the stored one lets nobody in. */
class PasswordDialogTest {

    @BeforeAll
    static void startRuntime() throws Exception {
        Display.getDefault();
        OsgiTestRuntime.start(Files.createTempDirectory("password-test"));
    }

    @Test
    void aWrongPasswordIsRefused() {
        Display display = Display.getDefault();
        Shell parent = new Shell(display);
        PasswordDialog dialog = new PasswordDialog(parent);
        try {
            dialog.create();
            String before = PermissionSettings.getInstance().getText2();
            Text field = passwordField(dialog.getShell());
            assertNotNull(field);
            field.setText("not the password");

            List<String> shown = ModalWatcher.closingDialogs(display, () -> dialog.buttonPressed(IDialogConstants.OK_ID));

            assertEquals(1, shown.size(), "the user is told the password is not accepted");
            assertFalse(dialog.getShell() == null || dialog.getShell().isDisposed(), "the dialog stays open");
            assertEquals(before, PermissionSettings.getInstance().getText2(), "no password reaches the settings");
        } finally {
            dialog.close();
            parent.dispose();
        }
    }

    private static Text passwordField(Composite parent) {
        for (Control c : parent.getChildren()) {
            if (c instanceof Text && (c.getStyle() & SWT.PASSWORD) != 0) {
                return (Text) c;
            }
            if (c instanceof Composite) {
                Text t = passwordField((Composite) c);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
