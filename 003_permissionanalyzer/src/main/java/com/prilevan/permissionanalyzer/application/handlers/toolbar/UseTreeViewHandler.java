/*
 * Switches the file part's display from its table viewer back to its tree viewer when the toolbar
 * item is toggled on, mirroring UseTableViewHandler. The execute method looks up the part by a key
 * from treeViewKeys, hides the table and removes it from the grid layout, shows the tree, lays out
 * the shared parent again, sends an event and executes a parameterized command. canExecute applies
 * the same member and edition check as the table handler. The keys come from toCharBuffer and
 * decodeString at class load, using a different XOR key from the table handler.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;
import com.prilevan.permissionanalyzer.data.Member;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.layout.GridData;

public class UseTreeViewHandler {

    /**
     * Index use in switchToTree: 3 is the part id, 0 the event topic with 5 as its data, 1 and 2
     * the command parameter name and value, and 4 the command id.
     */
    private static final String[] treeViewKeys = new String[]{decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer("")),
            decodeString(toCharBuffer(""))};

    @Execute
    public void switchToTree(MApplication application, EPartService partService,
            EModelService modelService, MToolItem item, ECommandService commandService,
            EHandlerService handlerService, IEventBroker eventBroker) {

        // Deselecting the item does nothing; the view changes only when this item becomes
        // selected.
        if (item.isSelected()) {

            // A null part or an object that is not a FilePart fails at this cast.
            FilePart controller = (FilePart) partService.findPart(treeViewKeys[3]).getObject();

            GridData treeLayoutData = (GridData) controller.getTreeViewer().getTree().getLayoutData();

            GridData tableLayoutData = (GridData) controller.getTableViewer().getTable().getLayoutData();

            // Both exclude and setVisible are changed, so the hidden table takes no space and the
            // tree fills it.
            tableLayoutData.exclude = true;
            controller.getTableViewer().getTable().setVisible(false);

            treeLayoutData.exclude = false;
            controller.getTreeViewer().getTree().setVisible(true);

            // The layout runs on the table's parent, which the code treats as the container shared
            // with the tree, so both exclude changes are applied in one pass.
            controller.getTableViewer().getTable().getParent().layout(true);

            eventBroker.send(treeViewKeys[0], treeViewKeys[5]);

            Map<String, Object> parameters = new HashMap<>();
            parameters.put(treeViewKeys[1], treeViewKeys[2]);

            ParameterizedCommand command = commandService.createCommand(treeViewKeys[4],
                    parameters);
            // The handler that is active for that command id runs with the single parameter built
            // above.
            handlerService.executeHandler(command);

        }
    }

    @CanExecute
    public boolean canExecute() {
        // False when there is no active member or when the edition is SCAN_AGENT, which disables
        // the toolbar item.
        if (Member.isActive() && !LicenseManager.getEdition().equals(LicenseType.SCAN_AGENT)) {
            return true;
        }
        return false;
    }

    private static char[] toCharBuffer(final String str) {
        char[] result = str.toCharArray();
        if (result.length == 1) {
            result[0] = (char) (result[0] ^ 15);
        }
        return result;
    }

    @SuppressWarnings("unqualified-field-access")
    private static String decodeString(final char[] buffer) {
        char[] in = buffer;
        for (int i = 0, len = in.length; i < len; i++) {
            int ch = 0;
            switch (i % 5) {
            case 0 -> {
                ch = 41;
            } case 1 -> {
                ch = 7;
            } case 2 -> {
                ch = 121;
            } case 3 -> {
                ch = 70;
            } default -> {
                ch = 15;
            }
            }
            in[i] ^= (char) ch;
        }
        return new String(in).intern();
    }
}
