/*
 * Calls each File and Help menu handler directly and uses UiDriver to answer whatever dialogs they
 * open. Each test then asserts which windows appeared and what side effects followed. The
 * workbench, model and part services are java.lang.reflect.Proxy instances that count or record
 * the calls the handlers make. closeCalls is instance state, and JUnit's default per-method
 * lifecycle gives each test a fresh one. The reset-perspective test also sets the static
 * CheckForUpdatesHandler.state and restores it afterwards.
 */
package com.prilevan.permissionanalyzer.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.application.AboutDialog;
import com.prilevan.permissionanalyzer.application.Activator;
import com.prilevan.permissionanalyzer.application.OsgiTestRuntime;
import com.prilevan.permissionanalyzer.application.PermissionHelpDialog;
import com.prilevan.permissionanalyzer.application.handlers.menu.AboutHandler;
import com.prilevan.permissionanalyzer.application.handlers.menu.CheckForUpdatesHandler;
import com.prilevan.permissionanalyzer.application.handlers.menu.OpenDemoVideoHandler;
import com.prilevan.permissionanalyzer.application.handlers.menu.OpenDocumentationHandler;
import com.prilevan.permissionanalyzer.application.handlers.menu.OpenLogFileHandler;
import com.prilevan.permissionanalyzer.application.handlers.menu.QuitHandler;
import com.prilevan.permissionanalyzer.application.handlers.menu.ResetPerspectiveHandler;
import com.prilevan.permissionanalyzer.application.handlers.toolbar.OpenQuickHelpHandler;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.e4.ui.model.application.ui.advanced.MAdvancedFactory;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspectiveStack;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** File and Help menu commands: quit, about, quick help, documentation, demo video and log file. */
class MenuHandlersTest {

    private Shell shell;
    /**
     * Counts close() calls on the proxy workbench; the quit test reads it after each answer to
     * tell a confirmed quit from a cancelled one.
     */
    private final AtomicInteger closeCalls = new AtomicInteger();

    @BeforeAll
    static void startRuntime() throws Exception {
        OsgiTestRuntime.startWithDisplay();
    }

    @BeforeEach
    void openShell() {
        // Each test gets its own parent shell, disposed after it in closeShell even when the test
        // fails.
        shell = new Shell(UiDriver.display());
    }

    @AfterEach
    void closeShell() {
        shell.dispose();
    }

    private IWorkbench workbench() {
        // Only close is implemented: it bumps closeCalls and returns true. Any other IWorkbench
        // method throws UnsupportedOperationException, so a handler calling something else gets an
        // exception rather than a silent default.
        return (IWorkbench) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IWorkbench.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("close")) {
                        closeCalls.incrementAndGet();
                        return true;
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }

    @Test
    void quitAsksFirstAndClosesTheWorkbenchOnlyWhenConfirmed() {
        // Pressing the button with id 1 must cancel: one MessageDialog appears and close is never
        // called.
        List<UiDriver.Seen> cancelled = UiDriver.answering(d -> 1, () -> new QuitHandler().quit(workbench(), shell));
        assertEquals(1, cancelled.size());
        assertTrue(cancelled.get(0).window instanceof MessageDialog);
        assertEquals(0, closeCalls.get());

        // Pressing id 0 confirms. This second proxy shares closeCalls with the first, so the count
        // goes from 0 to 1.
        UiDriver.answering(d -> 0, () -> new QuitHandler().quit(workbench(), shell));
        assertEquals(1, closeCalls.get());
    }

    @Test
    void aboutShowsTheProgramVersion() {
        // The expected version is read from the running bundle rather than written into the test.
        String version = Activator.getBundleContext().getBundle().getVersion().toString();
        List<UiDriver.Seen> seen = UiDriver.answering(d -> UiDriver.CLOSE,
                () -> new AboutHandler().openAboutDialog(null, shell, null));
        assertEquals(1, seen.size(), seen.toString());
        assertTrue(seen.get(0).window instanceof AboutDialog);
        // texts joins the shell title with the text of every Label, CLabel, Text and Link in the
        // dialog, so the version only has to appear somewhere among them.
        assertTrue(seen.get(0).texts.contains(version), seen.get(0).texts);
    }

    @Test
    void quickHelpOpens() {
        List<UiDriver.Seen> help = UiDriver.answering(d -> UiDriver.CLOSE,
                () -> new OpenQuickHelpHandler().openQuickHelp(null, shell, null));
        assertEquals(1, help.size(), help.toString());
        assertTrue(help.get(0).window instanceof PermissionHelpDialog);
    }

    @Test
    void documentationAndDemoVideoAreHandedToTheDesktopWithoutError() {
        // Both handlers must finish without opening any dialog; an empty list shows no error
        // message was raised.
        List<UiDriver.Seen> docs = UiDriver.answering(d -> 0,
                () -> new OpenDocumentationHandler().openDocumentation(shell));
        assertTrue(docs.isEmpty(), docs.toString());

        List<UiDriver.Seen> video = UiDriver.answering(d -> 0,
                () -> new OpenDemoVideoHandler().openDemoVideo(null, shell, null, null));
        assertTrue(video.isEmpty(), video.toString());
        // the busy cursor is taken back afterwards
        assertFalse(shell.getCursor() == shell.getDisplay().getSystemCursor(org.eclipse.swt.SWT.CURSOR_WAIT));
    }

    @Test
    void logFileThatCannotBeFoundIsReportedAsAnError() {
        // Only the last dialog is checked, so earlier ones don't matter. seen must be non-empty
        // first, or get(size - 1) would throw.
        List<UiDriver.Seen> seen = UiDriver.answering(d -> 0, () -> new OpenLogFileHandler().openLogFile(shell));
        assertFalse(seen.isEmpty());
        assertTrue(seen.get(seen.size() - 1).window instanceof MessageDialog, seen.toString());
    }

    @Test
    void resetPerspectiveSwapsInAFreshCopyWithoutDetachedWindowsWhileTheUpdateFlagIsSet() {
        // The stack starts with just the active perspective, which the handler is expected to
        // replace at the same place.
        MPerspectiveStack stack = MAdvancedFactory.INSTANCE.createPerspectiveStack();
        MPerspective active = MAdvancedFactory.INSTANCE.createPerspective();
        MPerspective fresh = MAdvancedFactory.INSTANCE.createPerspective();
        stack.getChildren().add(active);
        List<Object> switched = new ArrayList<>();
        // cloneSnippet yields fresh and getActivePerspective yields active. Every other
        // EModelService method returns null, which throws a NullPointerException for methods with
        // a primitive return type.
        EModelService models = (EModelService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { EModelService.class }, (proxy, method, args) -> method.getName().equals("cloneSnippet")
                        ? fresh : method.getName().equals("getActivePerspective") ? active : null);
        // Every EPartService call, whatever its name, records its first argument. A call with no
        // arguments would throw here, since args is then null.
        EPartService parts = (EPartService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { EPartService.class }, (proxy, method, args) -> {
                    switched.add(args[0]);
                    return null;
                });
        // The static flag is saved, set to true for the call and restored in finally so later
        // tests see its earlier value.
        boolean state = CheckForUpdatesHandler.state;
        CheckForUpdatesHandler.state = true;
        try {
            new ResetPerspectiveHandler().resetPerspective(shell, models, null, parts);
        } finally {
            CheckForUpdatesHandler.state = state;
        }
        // fresh must stand alone in the stack where active was, and be the only thing handed to
        // the part service.
        assertEquals(List.of(fresh), stack.getChildren());
        assertEquals(List.of(fresh), switched);
    }
}
