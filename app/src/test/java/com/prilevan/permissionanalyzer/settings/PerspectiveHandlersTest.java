package com.prilevan.permissionanalyzer.settings;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.application.OsgiTestRuntime;
import com.prilevan.permissionanalyzer.application.handlers.menu.OpenAuditPerspectiveHandler;
import com.prilevan.permissionanalyzer.application.handlers.menu.OpenReportPerspectiveHandler;
import com.prilevan.permissionanalyzer.application.handlers.menu.OpenScanPerspectiveHandler;
import com.prilevan.permissionanalyzer.application.handlers.menu.ResetPerspectiveHandler;
import com.prilevan.permissionanalyzer.application.util.CopyPerspectiveSnippetProcessor;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.MApplicationFactory;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.advanced.MAdvancedFactory;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspectiveStack;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Window / Perspective menu: switching between the scan, audit and report perspectives, resetting one, and the model
 * processor that fills the perspective stack from the application's snippets. The application model is built here;
 * the model and part services answer from it (the element ids the handlers ask for are recorded).
 */
class PerspectiveHandlersTest {

    private MApplication app;
    private MTrimmedWindow window;
    private MPerspectiveStack stack;
    private final List<String> askedIds = new ArrayList<>();
    private final List<MPerspective> switchedTo = new ArrayList<>();

    @BeforeAll
    static void startRuntime() throws Exception {
        UiDriver.display();
        OsgiTestRuntime.start(Files.createTempDirectory("settings-osgi"));
    }

    private void buildModel(String... snippetIds) {
        app = MApplicationFactory.INSTANCE.createApplication();
        window = MBasicFactory.INSTANCE.createTrimmedWindow();
        app.getChildren().add(window);
        stack = MAdvancedFactory.INSTANCE.createPerspectiveStack();
        window.getChildren().add(stack);
        for (String id : snippetIds) {
            MPerspective snippet = MAdvancedFactory.INSTANCE.createPerspective();
            snippet.setElementId(id);
            MPart part = MBasicFactory.INSTANCE.createPart();
            part.setElementId(id + ".part");
            snippet.getChildren().add(part);
            app.getSnippets().add(snippet);
        }
    }

    /** Model service whose find() answers with what the test says, recording the id asked for. */
    private EModelService modelService(Function<String, MUIElement> find) {
        return (EModelService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { EModelService.class },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "find":
                        askedIds.add((String) args[0]);
                        return find.apply((String) args[0]);
                    case "getActivePerspective":
                        return ((MPerspectiveStack) ((MWindow) args[0]).getChildren().get(0)).getSelectedElement();
                    case "cloneSnippet":
                        for (MUIElement snippet : app.getSnippets()) {
                            if (snippet.getElementId().equals(args[1])) {
                                return EcoreUtil.copy((EObject) snippet);
                            }
                        }
                        return null;
                    default:
                        throw new UnsupportedOperationException(method.getName());
                    }
                });
    }

    private EPartService partService() {
        return (EPartService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { EPartService.class },
                (proxy, method, args) -> {
                    if (method.getName().equals("switchPerspective") && args[0] instanceof MPerspective) {
                        MPerspective perspective = (MPerspective) args[0];
                        switchedTo.add(perspective);
                        return java.util.Optional.of(perspective);
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }

    @Test
    void menuSwitchesBetweenScanAuditAndReportPerspectives() {
        buildModel("scan", "audit", "report");
        new CopyPerspectiveSnippetProcessor().addPerspectiveSnippets(modelService(id -> stack), app);
        MPerspective scan = stack.getChildren().get(0);
        MPerspective audit = stack.getChildren().get(1);
        MPerspective report = stack.getChildren().get(2);

        new OpenAuditPerspectiveHandler().switchToAuditPerspective(app, partService(), modelService(id -> audit), window);
        new OpenReportPerspectiveHandler().switchToReport(app, partService(), modelService(id -> report), window);
        new OpenScanPerspectiveHandler().switchToScan(app, partService(), modelService(id -> scan));

        assertEquals(List.of(audit, report, scan), switchedTo);
        // every handler looks its perspective up by element id in the application model
        assertEquals(4, askedIds.size());
        // the trial edition may open the audit and report perspectives (only a scan agent may not)
        assertTrue(new OpenAuditPerspectiveHandler().isAvailable());
        assertTrue(new OpenReportPerspectiveHandler().isReportAllowed());
    }

    @Test
    void resetReplacesTheActivePerspectiveWithAFreshCopyOfItsSnippet() {
        buildModel("scan", "audit");
        new CopyPerspectiveSnippetProcessor().addPerspectiveSnippets(modelService(id -> stack), app);
        MPerspective audit = stack.getChildren().get(1);
        stack.setSelectedElement(audit);
        // the user closed the audit perspective's part
        audit.getChildren().clear();
        // a snippet window of the fresh copy is handed over to the perspective being replaced
        MWindow detached = MBasicFactory.INSTANCE.createWindow();
        ((MPerspective) app.getSnippets().get(1)).getWindows().add(detached);

        new ResetPerspectiveHandler().resetPerspective(null, modelService(id -> window), app, partService());

        assertEquals(2, stack.getChildren().size());
        MPerspective fresh = stack.getChildren().get(1);
        assertNotSame(audit, fresh);
        assertEquals("audit", fresh.getElementId());
        assertEquals("audit.part", fresh.getChildren().get(0).getElementId());
        assertTrue(fresh.isToBeRendered());
        assertFalse(audit.isToBeRendered());
        assertFalse(stack.getChildren().contains(audit));
        assertTrue(fresh.getWindows().isEmpty());
        assertEquals(1, audit.getWindows().size());
        assertEquals(List.of(fresh), switchedTo);
    }

    @Test
    void processorFillsAnEmptyStackOnceAndSelectsTheFirstPerspective() {
        buildModel("scan", "audit");
        // a snippet that is no perspective is left alone
        MPart part = MBasicFactory.INSTANCE.createPart();
        part.setElementId("lonely.part");
        app.getSnippets().add(1, part);

        CopyPerspectiveSnippetProcessor processor = new CopyPerspectiveSnippetProcessor();
        processor.addPerspectiveSnippets(modelService(id -> stack), app);
        assertEquals(2, stack.getChildren().size());
        assertEquals("scan", stack.getChildren().get(0).getElementId());
        assertEquals("audit", stack.getChildren().get(1).getElementId());
        assertSame(stack.getChildren().get(0), stack.getSelectedElement());
        assertNotSame(app.getSnippets().get(0), stack.getChildren().get(0));

        // a second start keeps the (persisted) perspectives as they are
        MPerspective kept = stack.getChildren().get(0);
        processor.addPerspectiveSnippets(modelService(id -> stack), app);
        assertEquals(2, stack.getChildren().size());
        assertSame(kept, stack.getChildren().get(0));
    }
}
