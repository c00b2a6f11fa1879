/*
 * A toolbar toggle handler for Eclipse e4. When its tool item ends up selected, it hides the table
 * viewer of a FilePart and shows the tree viewer in its place. It then sends an event and runs a
 * parameterized command. The item is enabled only for an active Member and an edition other than
 * SCAN_AGENT. The part id, event and command strings come from keys, which the two private helpers
 * build at class load.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.util.LicenseType;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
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
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.layout.GridData;

public class UseTreeViewHandler {

	/**
	 * Built once at class initialization by running each entry through toCharBuffer and then
	 * decodeString. The indexes used below must stay in step with this order: 3 is the part id, 0
	 * and 5 are the event topic and data, 4 is the command id, and 1 and 2 are the parameter pair.
	 */
	private static final String[] keys = {
			decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")),
			decodeString(toCharBuffer("")),
			decodeString(toCharBuffer(""))
	};	
	
	@Execute
	public void switchToTreeView(MApplication application, EPartService partService, EModelService modelService, 
			MToolItem toolItem, ECommandService commandService, EHandlerService handlerService, IEventBroker bro) {
		// Only the selected state does anything here; deselecting the item leaves the layout as it
		// is.
		if (toolItem.isSelected()) {
			// The result is cast with no null check, so the part must exist and hold a FilePart
			// object, or this line throws.
			MPart mpart = partService.findPart(keys[3]);
			FilePart filePart = (FilePart) mpart.getObject();
			GridData treeData = (GridData) filePart.getTreeViewer().getTree().getLayoutData();
			GridData tableData = (GridData) filePart.getTableViewer().getTable().getLayoutData();
			// Setting exclude as well as hiding makes GridLayout give the table no space;
			// setVisible alone would leave a blank area.
			tableData.exclude = true;
			filePart.getTableViewer().getTable().setVisible(false);
			treeData.exclude = false;
			filePart.getTreeViewer().getTree().setVisible(true);
			// Laying out the shared parent again recomputes sizes, so the tree takes the space the
			// table released.
			filePart.getTableViewer().getTable().getParent().layout(true);
			// send delivers synchronously, so subscribers run before the command below is
			// executed.
			bro.send(keys[0], keys[5]);
			Map<String, Object> parameters = new HashMap<>();
			parameters.put(keys[1], keys[2]);
			ParameterizedCommand c = commandService.createCommand(keys[4], parameters);
			handlerService.executeHandler(c);
		}
	}
	
	@CanExecute
	public boolean canExecuteTreeView() {
		// Both conditions must hold; either an inactive member or the SCAN_AGENT edition disables
		// the tool item.
		if (Member.isActive() && !LicenseManager.getEdition().equals(LicenseType.SCAN_AGENT)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Only a one-character string gets this extra XOR. Because + binds tighter than ^, the key is
	 * 24 + 90 = 114. Longer strings pass through unchanged.
	 */
	private static char[] toCharBuffer (String s) {
		char[] buffer =  s.toCharArray();
		if (buffer.length == 1) {
			buffer[0] = (char)(buffer[0] ^ 24 + 90);
		}
		return buffer;
	}
	
	private static String decodeString (char[] s) {
		int l = s.length;
		for (int i = 0; i < l; i++) {
			// Each character is XORed with a key chosen by its index modulo 5. For example, index
			// 7 takes case 2 with key 36 + 90 = 126, and case 1 uses -28 + 90 = 62. The char cast
			// keeps the low 16 bits.
			switch (i % 5) {
			case 0  : s[i] = (char)(s[i] ^ 28 + 90); break;
			case 1  : s[i] = (char)(s[i] ^ -28 + 90); break;
			case 2  : s[i] = (char)(s[i] ^ 36 + 90); break;
			case 3  : s[i] = (char)(s[i] ^ -2 + 90); break;
			default : s[i] = (char)(s[i] ^ 24 + 90); break;
			}
		}
		// Interning makes equal results share one String instance.
		return new String(s).intern();
	}
	
}
