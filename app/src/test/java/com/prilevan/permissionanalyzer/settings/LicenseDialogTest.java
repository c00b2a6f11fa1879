/*
 * Drives the licence dialog through UiDriver on a display started once, before any test. One test
 * opens the dialog through its menu handler and lets UiDriver close it. The other opens it without
 * blocking and runs the import task on a temporary key file. It then checks that one message
 * dialog appears, and that the licence stays invalid and on the trial edition once the dialog is
 * closed.
 */
package com.prilevan.permissionanalyzer.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.application.LicenseDialog;
import com.prilevan.permissionanalyzer.application.OsgiTestRuntime;
import com.prilevan.permissionanalyzer.application.handlers.menu.ShowLicenseHandler;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;

import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Help / Licence: the dialog shows the trial edition, and a key file the user imports is refused. */
class LicenseDialogTest {

    /**
     * Runs once for the class; both tests create shells on the display it starts.
     */
    @BeforeAll
    static void startRuntime() throws Exception {
        OsgiTestRuntime.startWithDisplay();
    }

    @Test
    void licenceDialogOpensOnTheTrialEdition() {
        Shell shell = new Shell(UiDriver.display());
        try {
            // The answer function returns CLOSE_ID for any dialog. UiDriver presses the button
            // carrying that id, or closes the shell when no such button exists, so showLicense
            // returns instead of blocking on the modal dialog.
            List<UiDriver.Seen> seen = UiDriver.answering(d -> IDialogConstants.CLOSE_ID,
                    () -> new ShowLicenseHandler().showLicense(null, shell, null, null));
            assertEquals(1, seen.size(), seen.toString());
            assertTrue(seen.get(0).window instanceof LicenseDialog);
            // A disposed shell shows the answer really closed the dialog by the time answering
            // returned.
            assertTrue(seen.get(0).shell.isDisposed());
        } finally {
            // Disposed in finally so a failed assertion doesn't leave the parent shell open.
            shell.dispose();
        }
    }

    @Test
    void importedKeyIsRefusedAndTheTrialEditionStays() throws Exception {
        Path keyFile = Files.createTempFile("licence", ".lic");
        Files.writeString(keyFile, "a licence key the user got from somewhere\n");
        LicenseDialog dialog = UiDriver.openNonBlocking(new LicenseDialog(null));
        try {
            // activation and deactivation are offered only for a valid key
            assertFalse(UiDriver.find(dialog.getShell(), 101).isVisible());
            assertFalse(UiDriver.find(dialog.getShell(), 103).isVisible());

            // The constructor is looked up by class name and made accessible so the test can build
            // the task directly; its arguments are the dialog, the key file's path and false.
            Constructor<?> task = Class.forName("com.prilevan.permissionanalyzer.application.LicenseImportTask")
                    .getDeclaredConstructor(LicenseDialog.class, String.class, boolean.class);
            task.setAccessible(true);
            IRunnableWithProgress importTask = (IRunnableWithProgress) task.newInstance(dialog, keyFile.toString(), false);
            // The task runs on the UI thread inside answering and every dialog it opens gets id 0.
            // A checked exception from run is rethrown as AssertionError because Runnable can't
            // throw it.
            List<UiDriver.Seen> seen = UiDriver.answering(d -> 0, () -> {
                try {
                    importTask.run(new NullProgressMonitor());
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            });
            // Exactly one dialog must appear, and its class must be MessageDialog itself, not a
            // subclass.
            assertEquals(1, seen.size(), seen.toString());
            assertEquals(MessageDialog.class, seen.get(0).window.getClass());
        } finally {
            // Closed in finally so the non-blocking dialog's shell never outlives the test.
            dialog.close();
        }
        // Checked after the dialog has closed: the imported key must leave the licence invalid and
        // the edition at TRIAL.
        assertFalse(LicenseManager.isLicenseValid());
        assertEquals(LicenseType.TRIAL, LicenseManager.getEdition());
    }
}
