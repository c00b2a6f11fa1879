/*
 * Runs the first-use menu handler in a new shell and checks that exactly one window opens and that
 * it is the tour dialog.
 */
package com.prilevan.permissionanalyzer.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.application.FirstUseDialog;
import com.prilevan.permissionanalyzer.application.OsgiTestRuntime;
import com.prilevan.permissionanalyzer.application.handlers.menu.FirstUseHandler;

import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Help / First use: the paged tour opens. */
class FirstUseTourTest {

    @BeforeAll
    static void startRuntime() throws Exception {
        // The platform runtime with its display starts once for the class, before any shell is
        // made on UiDriver's display.
        OsgiTestRuntime.startWithDisplay();
    }

    @Test
    void firstUseTourOpens() {
        Shell shell = new Shell(UiDriver.display());
        try {
            // The driver closes every window that opens, so execute returns. The null arguments
            // are the handler's other parameters, left unset.
            List<UiDriver.Seen> tour = UiDriver.answering(d -> UiDriver.CLOSE,
                    () -> new FirstUseHandler().execute(null, shell, null));
            // Exactly one window must open: the tour alone, with no message before it.
            assertEquals(1, tour.size(), tour.toString());
            assertTrue(tour.get(0).window instanceof FirstUseDialog);
        } finally {
            shell.dispose();
        }
    }
}
