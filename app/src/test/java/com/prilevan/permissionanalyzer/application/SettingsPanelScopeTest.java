package com.prilevan.permissionanalyzer.application;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.prilevan.permissionanalyzer.settings.UiDriver;

import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Filter settings panel: the scope radio chosen becomes the panel's scope. */
class SettingsPanelScopeTest {

    @BeforeAll
    static void startRuntime() throws Exception {
        UiDriver.display();
        OsgiTestRuntime.start(Files.createTempDirectory("settings-panel-osgi"));
    }

    @Test
    void choosingAScopeRadioSetsTheScope() {
        Shell shell = new Shell(UiDriver.display());
        try {
            SettingsPanel panel = new SettingsPanel(shell, SWT.NONE);
            assertEquals(CounterHolder.ONLY_PARTICULAR_GROUP_MEMBERS, panel.getScope());
            List<Button> radios = UiDriver.all(panel, Button.class).stream()
                    .filter(b -> (b.getStyle() & SWT.RADIO) != 0).collect(Collectors.toList());
            assertEquals(CounterHolder.values().length, radios.size());
            Button noMembers = radios.get(CounterHolder.NO_PARTICULAR_MEMBERS.ordinal());
            noMembers.setSelection(true);
            UiDriver.click(noMembers);
            assertEquals(CounterHolder.NO_PARTICULAR_MEMBERS, panel.getScope());
        } finally {
            shell.dispose();
        }
    }
}
