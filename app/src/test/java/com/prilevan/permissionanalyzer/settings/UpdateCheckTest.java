package com.prilevan.permissionanalyzer.settings;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.application.OsgiTestRuntime;
import com.prilevan.permissionanalyzer.application.handlers.menu.CheckForUpdatesHandler;

import java.util.List;

import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Help / Check for updates, joined to p2's own UpdateOperation. In a plain JVM no provisioning agent is in the
 * context (the handler gets null): p2 refuses to resolve without one, and the handler reports that to the user, or
 * only logs it in silent mode (the check run at start).
 */
class UpdateCheckTest {

    @BeforeAll
    static void startRuntime() throws Exception {
        OsgiTestRuntime.startWithDisplay();
    }

    private static UISynchronize sync(Display display) {
        return new UISynchronize() {
            @Override
            public void syncExec(Runnable runnable) {
                display.syncExec(runnable);
            }

            @Override
            public void asyncExec(Runnable runnable) {
                display.asyncExec(runnable);
            }

            @Override
            protected boolean isUIThread(Thread thread) {
                return display.getThread() == thread;
            }

            @Override
            protected void showBusyWhile(Runnable runnable) {
                runnable.run();
            }

            @Override
            protected boolean dispatchEvents() {
                return display.readAndDispatch();
            }
        };
    }

    @Test
    void checkForUpdatesReportsP2sAnswerToTheUser() {
        Display display = UiDriver.display();
        Shell shell = new Shell(display);
        try {
            List<UiDriver.Seen> seen = UiDriver.answering(d -> d.window instanceof MessageDialog ? 0 : UiDriver.LEAVE,
                    () -> new CheckForUpdatesHandler().checkForUpdates(null, shell, sync(display), null, null));
            // the progress dialog of the check, then p2's refusal as an error
            assertTrue(seen.stream().anyMatch(s -> s.window instanceof MessageDialog
                    && s.texts.contains("No provisioning agent could be found")), seen.toString());
        } finally {
            shell.dispose();
        }
    }

    @Test
    void silentCheckAtStartShowsNothing() {
        Display display = UiDriver.display();
        Shell shell = new Shell(display);
        try {
            List<UiDriver.Seen> seen = UiDriver.answering(d -> 0,
                    () -> new CheckForUpdatesHandler().checkForUpdates(null, shell, sync(display), null, "true"));
            assertTrue(seen.isEmpty(), seen.toString());
        } finally {
            shell.dispose();
        }
    }
}
