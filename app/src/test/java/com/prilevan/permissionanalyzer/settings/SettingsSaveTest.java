package com.prilevan.permissionanalyzer.settings;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.application.OsgiTestRuntime;
import com.prilevan.permissionanalyzer.application.PermissionSettings;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Saving the settings: every change the program makes to them runs the save task in a progress dialog. */
class SettingsSaveTest {

    @BeforeAll
    static void startRuntime() throws Exception {
        OsgiTestRuntime.startWithDisplay();
    }

    @Test
    void refreshRunsTheSaveTaskWhichStopsOnTheHiddenCipherName() {
        List<UiDriver.Seen> seen = UiDriver.answering(d -> d.window instanceof MessageDialog ? 0 : UiDriver.LEAVE,
                () -> PermissionSettings.getInstance().refreshAsync(true));
        assertTrue(seen.stream().anyMatch(s -> s.window instanceof ProgressMonitorDialog), seen.toString());
        // the cipher's algorithm name is an emptied hidden constant: the task reports that and saves nothing
        assertTrue(seen.stream().anyMatch(s -> s.window instanceof MessageDialog
                && s.texts.contains("SecretKeyFactory not available")), seen.toString());
    }
}
