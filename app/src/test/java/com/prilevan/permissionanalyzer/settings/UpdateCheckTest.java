package com.prilevan.permissionanalyzer.settings;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.application.OsgiTestRuntime;
import com.prilevan.permissionanalyzer.application.handlers.menu.CheckForUpdatesHandler;

import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Help / Check for updates, joined to p2's own UpdateOperation. In a plain JVM no provisioning agent is in the
 * context (the handler gets null): p2 refuses to resolve without one, and the handler reports that to the user when
 * run from the Help menu (as the application model passes it), or only logs it in silent mode.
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

    /** The silent-mode value that Help / Check for updates passes in the application model (null: none). */
    private static String menuSilentMode() throws Exception {
        NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(CheckForUpdatesHandler.class.getResourceAsStream("/Application.e4xmi"))
                .getElementsByTagName("children");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            if (item.getAttribute("label").equals("Check for updates")) {
                NodeList parameters = item.getElementsByTagName("parameters");
                return parameters.getLength() == 0 ? null : ((Element) parameters.item(0)).getAttribute("value");
            }
        }
        throw new AssertionError("no Check for updates item in the model");
    }

    @Test
    void checkForUpdatesReportsP2sAnswerToTheUser() throws Exception {
        Display display = UiDriver.display();
        Shell shell = new Shell(display);
        String silentMode = menuSilentMode();
        try {
            List<UiDriver.Seen> seen = UiDriver.answering(d -> d.window instanceof MessageDialog ? 0 : UiDriver.LEAVE,
                    () -> new CheckForUpdatesHandler().checkForUpdates(null, shell, sync(display), null, silentMode));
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
