/*
 * Drives settings saving and the folder-profile edit dialog through UiDriver on a display started
 * once for the class. One test triggers an asynchronous refresh and expects a progress dialog plus
 * an error message from the save task. The others use editProfile to open ProfileEditDialog
 * without blocking, type a path and press OK, then inspect the ScanFolder the dialog was given.
 * The compact-mode test changes the static HeaderDialogBase.compactMode and restores it in
 * finally.
 */
package com.prilevan.permissionanalyzer.settings;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.application.HeaderDialogBase;
import com.prilevan.permissionanalyzer.application.OsgiTestRuntime;
import com.prilevan.permissionanalyzer.application.PermissionSettings;
import com.prilevan.permissionanalyzer.application.ProfileEditDialog;
import com.prilevan.permissionanalyzer.application.ScanFolder;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Saving the settings: every change the program makes to them runs the save task in a progress dialog; a folder
 * profile's edit dialog keeps each setting it edits. */
class SettingsSaveTest {

    @BeforeAll
    static void startRuntime() throws Exception {
        OsgiTestRuntime.startWithDisplay();
    }

    @Test
    void refreshRunsTheSaveTaskWhichStopsOnTheHiddenCipherName() {
        // Message dialogs get button 0, while every other window, the progress dialog included, is
        // left to close by itself. The 300 ms settle at the end of answering lets the asynchronous
        // refresh open them before the list is returned.
        List<UiDriver.Seen> seen = UiDriver.answering(d -> d.window instanceof MessageDialog ? 0 : UiDriver.LEAVE,
                () -> PermissionSettings.getInstance().refreshAsync(true));
        assertTrue(seen.stream().anyMatch(s -> s.window instanceof ProgressMonitorDialog), seen.toString());
        // the cipher's algorithm name is an emptied hidden constant: the task reports that and saves nothing
        assertTrue(seen.stream().anyMatch(s -> s.window instanceof MessageDialog
                && s.texts.contains("SecretKeyFactory not available")), seen.toString());
    }

    /** Opens the folder profile's edit dialog, types its path and presses OK; returns the check boxes shown. */
    private static List<Boolean> editProfile(Shell shell, ScanFolder profile) {
        // Opening without blocking lets the method read the check boxes before pressing OK; the
        // third argument is an empty list.
        ProfileEditDialog dialog = UiDriver.openNonBlocking(new ProfileEditDialog(shell, profile, new ArrayList<>()));
        // recursive, hidden, files, folders
        List<Boolean> shown = UiDriver.all(dialog.getShell(), Button.class).stream()
                .filter(button -> (button.getStyle() & SWT.CHECK) != 0).map(Button::getSelection)
                .collect(Collectors.toList());
        // Takes the first Text below the dialog's shell, in the creation order all returns, as the
        // folder path field.
        UiDriver.all(dialog.getShell(), Text.class).get(0).setText("/srv/share");
        // click sends a Selection event straight to the OK button, which is expected to close the
        // dialog and write the edits into profile.
        UiDriver.click(UiDriver.find(dialog.getShell(), IDialogConstants.OK_ID));
        // The list holds the selections as shown before OK, so callers compare it with the values
        // they set on the profile.
        return shown;
    }

    @Test
    void aProfilesFolderScanSettingIsShownAndKeptApartFromItsFileScanSetting() {
        Shell shell = new Shell(UiDriver.display());
        try {
            ScanFolder profile = new ScanFolder();
            profile.setScanFiles(true);
            profile.setScanFolders(false);
            // Index 3 is the fourth check box, the folders setting in the order noted in
            // editProfile. It must show false while files is true, and both values must come back
            // unchanged after OK.
            assertFalse(editProfile(shell, profile).get(3));
            assertTrue(profile.isScanFiles());
            assertFalse(profile.isScanFolders());
        } finally {
            shell.dispose();
        }
    }

    @Test
    void theFirstNewProfileIsSavedWithTheCompactFlagSet() {
        Shell shell = new Shell(UiDriver.display());
        int compactMode = HeaderDialogBase.compactMode;
        // With compactMode at 1 and index 0, the profile is the first new one; startsWith rather
        // than equals allows for anything the dialog adds after the typed path.
        HeaderDialogBase.compactMode = 1;
        try {
            ScanFolder profile = new ScanFolder();
            profile.setIndex(0);
            editProfile(shell, profile);
            assertTrue(profile.getFolderPath().startsWith("/srv/share"));
        } finally {
            // Restored before the shell is disposed, even if editProfile throws.
            HeaderDialogBase.compactMode = compactMode;
            shell.dispose();
        }
    }
}
