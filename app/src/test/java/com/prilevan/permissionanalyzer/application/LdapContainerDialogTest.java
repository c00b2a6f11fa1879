/*
 * Starts the OSGi runtime with a display and one in-memory directory for the whole class. Each
 * test first stores a single connection as the only settings entry. It then opens the dialog
 * without blocking, drives its widgets directly, and closes the dialog in a finally block.
 */
package com.prilevan.permissionanalyzer.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.prilevan.permissionanalyzer.AppFlags;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.Filter.FilterType;
import com.prilevan.permissionanalyzer.data.LdapContainer;
import com.prilevan.permissionanalyzer.scan.ScanTestSupport;
import com.prilevan.permissionanalyzer.settings.UiDriver;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import stubs.ldap.DirectoryHost;

/** The directory container dialog against unboundid's in-memory directory on loopback. */
class LdapContainerDialogTest {

    /**
     * Shared by all tests and shut down after the last one.
     */
    private static InMemoryDirectoryServer server;

    @BeforeAll
    static void start() throws Exception {
        OsgiTestRuntime.startWithDisplay();
        server = DirectoryHost.start(0);
    }

    @AfterAll
    static void stop() {
        server.shutDown(true);
    }

    /**
     * Replaces the settings' entries with a mutable list holding only this connection. The
     * settings are returned so a test can change them, as the strict test does.
     */
    private static ScanSettings connection(String password) {
        ScanSettings settings = ScanTestSupport.directoryConnection(server.getListenPort(), password);
        PermissionSettings.getInstance().setEntries(new ArrayList<>(List.of(settings)));
        return settings;
    }

    @Test
    void theChosenConnectionIsBrowsedAndReturnSearchesIt() {
        connection(DirectoryHost.BIND_PASSWORD);
        // Returns once the dialog is open, so the test can reach its shell.
        LdapContainerDialog dialog = UiDriver.openNonBlocking(new LdapContainerDialog(null, null, true, null, false, false));
        try {
            // Takes the first Tree in the shell as the container tree.
            Tree tree = UiDriver.all(dialog.getShell(), Tree.class).get(0);
            assertTrue(tree.getItemCount() > 0, "the top containers of the chosen directory are listed");

            Text search = UiDriver.all(dialog.getShell(), Text.class).get(0);
            // The partial text "Sale" must find both the container Sales and the group Sales Team.
            search.setText("Sale");
            UiDriver.pressEnter(search);

            List<String> found = new ArrayList<>();
            // The search results are read from the table's input list.
            for (Object container : (List<?>) dialog.containerTable.getInput()) {
                found.add(((LdapContainer) container).getName());
            }
            assertTrue(found.containsAll(List.of("Sales", "Sales Team")), found::toString);
        } finally {
            dialog.close();
        }
    }

    @Test
    void anExpandedContainerListsItsOwnChildrenWithTheLayoutFlagSet() {
        connection(DirectoryHost.BIND_PASSWORD);
        LdapContainerDialog dialog = UiDriver.openNonBlocking(new LdapContainerDialog(null, null, true, null, false, false));
        // Set after the dialog is open and reset to 0 in finally, so other tests see the default.
        AppFlags.layoutFlag = 1;
        try {
            Tree tree = UiDriver.all(dialog.getShell(), Tree.class).get(0);
            // A synthetic Expand event on the first top item, as a user's click would send.
            Event expand = new Event();
            expand.item = tree.getItem(0);
            tree.notifyListeners(SWT.Expand, expand);
            // reading the row makes the lazy tree fill it
            tree.getItem(0).getItem(0).getText();
            // The first child row must carry the first of its container's children, so the tree
            // keeps the model's order.
            assertEquals(((LdapContainer) tree.getItem(0).getData()).getChildren().get(0), tree.getItem(0).getItem(0).getData());
        } finally {
            AppFlags.layoutFlag = 0;
            dialog.close();
        }
    }

    @Test
    void aStrictConnectionThatFailsForgetsItsPassword() {
        ScanSettings settings = connection("wrong password");
        // Marks the connection strict before the dialog tries to connect with the wrong password.
        settings.setStrict(true);
        // One-element array so the lambda can hand the opened dialog back.
        LdapContainerDialog[] dialog = new LdapContainerDialog[1];
        List<UiDriver.Seen> shown = UiDriver.answering(
                d -> d.window instanceof LdapContainerDialog ? UiDriver.LEAVE : UiDriver.CLOSE,
                () -> dialog[0] = UiDriver.openNonBlocking(new LdapContainerDialog(null, null, true, null, false, false)));
        dialog[0].close();

        // The last window seen must be the message dialog reporting the failure.
        assertEquals(MessageDialog.class, shown.get(shown.size() - 1).window.getClass(), "the failure is reported");
        // After the failure the connection's pattern is emptied.
        assertEquals("", settings.getPattern());
    }

    @Test
    void aContainerInsideAnExcludedOneIsNotExcludedAgain() {
        connection(DirectoryHost.BIND_PASSWORD);
        // A mutable list, so any filter the dialog adds would show up in the size check.
        List<Filter> filters = new ArrayList<>(List.of(
                new Filter(FilterType.MEMBER_LDAP_OU, false, "ou=People,dc=scan,dc=test", "People")));
        // The filter table gets its own shell, which is disposed in finally.
        TableViewer filterTable = new TableViewer(new Shell(UiDriver.display()));
        filterTable.setContentProvider(ArrayContentProvider.getInstance());
        filterTable.setInput(filters);
        LdapContainerDialog dialog = UiDriver.openNonBlocking(new LdapContainerDialog(null, filterTable, false, null, false, true));
        try {
            // Sales sits inside People, which the existing filter already names.
            LdapContainer sales = new LdapContainer("Sales", "ou=Sales,ou=People,dc=scan,dc=test");
            // Selects the second tab and fills its table directly instead of searching.
            UiDriver.all(dialog.getShell(), TabFolder.class).get(0).setSelection(1);
            dialog.containerTable.setInput(List.of(sales));
            dialog.containerTable.setSelection(new StructuredSelection(sales));
            // Clicks exclude and counts the dialogs it opens, closing each one.
            List<UiDriver.Seen> shown = UiDriver.answering(d -> UiDriver.CLOSE,
                    () -> UiDriver.click(UiDriver.find(dialog.getShell(), LdapContainerDialog.EXCLUDE_BUTTON_ID)));

            // Exactly one message reports the overlap.
            assertEquals(1, shown.size(), "the overlap is reported");
            // No second filter is added for Sales.
            assertEquals(1, filters.size(), filters::toString);
        } finally {
            dialog.close();
            filterTable.getControl().getShell().dispose();
        }
    }
}
