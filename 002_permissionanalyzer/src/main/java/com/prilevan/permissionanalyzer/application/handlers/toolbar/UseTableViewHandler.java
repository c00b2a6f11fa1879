/*
 * Handles a toolbar toggle item that swaps the file part from its tree viewer to its table viewer.
 * When the item is selected, it excludes and hides the tree, includes and shows the table, and
 * re-lays out their parent. It then sends an event and runs a parameterized command through the
 * handler service. The toggle is enabled only when members are loaded and the edition is not
 * SCAN_AGENT.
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
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.menu.MToolItem;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.layout.GridData;

public class UseTableViewHandler {

	/**
	 * Uses by index: 1 is the part id, 3 the event topic, 5 the event data, 4 the command id, and
	 * 0 and 2 the command's parameter key and value.
	 */
	private static final String[] uiStrings = 
		{ decode(""),
	 	  decode(""),
	 	  decode(""),
		  decode(""),
		  decode(""),
		  decode("") };

	
	/**
	 * Switches the file part from the tree to the table view.
	 */
	@Execute
	public void execute(MApplication app, EPartService partService, EModelService model, MToolItem item, ECommandService commandService, EHandlerService handlerService, IEventBroker eventBroker) {
		// The toggle item calls this handler when it is selected and when it is deselected, but
		// only the selected state does any work here.
		if (!item.isSelected()) {
			return; // we return if not selected - nothing to do..
		}
		
		MPart p = partService.findPart(uiStrings[1]);
		FilePart fp = (FilePart) p.getObject();
		
		// hide the tree and display the table
		GridData tableData = (GridData)fp.getTreeViewer().getTree().getLayoutData();
		// Despite its name, tableData holds the tree's layout data, while tableData2 holds the
		// table's. Setting exclude makes GridLayout give no space to the hidden control, so no
		// empty gap is left.
		GridData tableData2 = (GridData)fp.getTableViewer().getTable().getLayoutData();
		tableData.exclude = true;  
		fp.getTreeViewer().getTree().setVisible(false);
		
		tableData2.exclude = false;
		fp.getTableViewer().getTable().setVisible(true);
		// A single layout call on the shared parent applies both exclude changes. Without it, the
		// table keeps its old bounds.
		fp.getTableViewer().getTable().getParent().layout(true); // reloads the layout
		
		// IEventBroker.send delivers synchronously, so subscribers have run before the command
		// below executes.
		eventBroker.send(uiStrings[3], uiStrings[5]);
		
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put(uiStrings[0], uiStrings[2]);
		ParameterizedCommand command = commandService.createCommand(uiStrings[4], parameters);
		handlerService.executeHandler(command);
		
	}
	
	@CanExecute
	public boolean canExecute() {
		// Both conditions must hold, so the toggle stays disabled until members are loaded and
		// also in the SCAN_AGENT edition.
		if (Member.isLoaded() &&
				!LicenseManager.getEdition().equals(LicenseType.SCAN_AGENT)) {
			return true;
		}
		
		return false;
	}

	private static char[] bytes(String s) {
		int len = s.length();
		char[] buffer = s.toCharArray();
		if (len == 1) {
			buffer[0] ^= 125;
		}
		return buffer;
	}

	/**
	 * Same scheme with this class's keys, interning the result so equal strings share one
	 * instance.
	 */
	private static String unmask(char[] buffer) {
		for (int i = 0, len = buffer.length; i < len; ++i) {
			switch (i % 5) {
				case 0: buffer[i] ^= 54; break;
				case 1: buffer[i] ^= 60; break;
				case 2: buffer[i] ^= 103; break;
				case 3: buffer[i] ^= 56; break;
				default: buffer[i] ^= 125; break;
			}
		}
		return new String(buffer).intern();
	}
	
	// decodes an obfuscated string constant
	private static String decode(String v) {
		return unmask(bytes(v));
	}
	
	
}
