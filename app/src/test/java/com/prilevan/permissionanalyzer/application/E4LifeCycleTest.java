/*
 * Points the store home at a new temporary folder through a system property, then starts the OSGi
 * runtime with a display. Each test calls one lifecycle hook directly with a fresh context, and
 * UiDriver closes every dialog the hook opens. The tests then check the hook's effects: an open
 * store file and the trial edition, or no dialog shown at all.
 */
package com.prilevan.permissionanalyzer.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;
import com.prilevan.permissionanalyzer.data.util.DBUtil;
import com.prilevan.permissionanalyzer.settings.UiDriver;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.internal.workbench.ModelServiceImpl;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.impl.ApplicationFactoryImpl;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The program's start: the lifecycle's @PostContextCreate on a fresh installation. */
class E4LifeCycleTest {

    /**
     * Only the parent folder is created; the program must create the store subfolder itself.
     */
    private static Path store;

    @BeforeAll
    static void startRuntime() throws Exception {
        store = Files.createTempDirectory("start-test").resolve("store");
        // Set before the runtime is started.
        System.setProperty(DBUtil.HOME_PROPERTY, store.toString());
        OsgiTestRuntime.startWithDisplay();
    }

    @Test
    void startOpensTheStoreAndRunsAsTrial() {
        Display display = Display.getDefault();
        IEclipseContext context = EclipseContextFactory.create();
        // Closes any connection left from earlier, so the later isConnected check can only pass if
        // the start opened the store.
        DBUtil.closeConnection();
        // a fresh installation keeps no password, so the start asks for none
        assertNull(PermissionSettings.getInstance().getStoredToken());

        UiDriver.answering(d -> UiDriver.CLOSE, () -> new E4LifeCycle().onPostContextCreate(context, display));

        assertTrue(DBUtil.isConnected(), "the store is open after the start");
        // H2 keeps its data in a file named after the database with the .mv.db suffix.
        assertTrue(Files.exists(store.resolve(DBUtil.H2_NAME + ".mv.db")), "the H2 store is in the configured folder");
        assertEquals(LicenseType.TRIAL, LicenseManager.getEdition());
        assertFalse(LicenseManager.isLicenseValid());
        assertTrue(Activator.getBundleContext() != null, "the program's bundle was started by the framework");
    }

    @Test
    void windowSetUpGoesOnAndWarnsOfNoExpiryInTrial() {
        Display display = Display.getDefault();
        IEclipseContext context = EclipseContextFactory.create();
        // Gives the context the platform's extension registry.
        context.set(IExtensionRegistry.class, RegistryFactory.getRegistry());
        MApplication application = ApplicationFactoryImpl.eINSTANCE.createApplication();
        // A minimal model: one application holding one trimmed window.
        application.getChildren().add(MBasicFactory.INSTANCE.createTrimmedWindow());

        // Records every dialog opened during the hook and closes each one.
        List<UiDriver.Seen> dialogs = UiDriver.answering(d -> UiDriver.CLOSE,
                () -> new E4LifeCycle().onProcessAdditions(application, new ModelServiceImpl(context), null));

        assertTrue(dialogs.isEmpty(), "the trial edition has no licence that could expire: " + dialogs);
    }
}
