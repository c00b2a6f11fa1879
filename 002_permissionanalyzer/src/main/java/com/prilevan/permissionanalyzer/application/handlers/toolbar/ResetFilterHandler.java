/*
 * Resets every filter view after the user confirms a dialog. It looks up three parts by id and
 * calls resetFilters on the member, permission and folder filter parts, in that order, skipping
 * any part whose object is null. Cancelling the dialog changes nothing.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.parts.FilterFolderPart;
import com.prilevan.permissionanalyzer.application.parts.FilterMemberPart;
import com.prilevan.permissionanalyzer.application.parts.FilterPermissionPart;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResetFilterHandler {

	private static final Logger logger = LoggerFactory.getLogger(ResetFilterHandler.class.getName());
	/**
	 * Uses by index: 0, 1 and 2 are the part ids of the permission, member and folder filter
	 * parts, 3 is the dialog title and 4 is the dialog message.
	 */
	private static final String[] uiStrings = {
		decode(""),
		decode(""),
		decode(""),
		decode(""),
		decode(""),
	};

	@Execute
	public void resetFilters(MApplication app, EPartService partService, EModelService modelService, ESelectionService selectionService) {
		// Display.getCurrent() is null off the SWT UI thread, so this handler has to run on that
		// thread.
		Shell activeShell = Display.getCurrent().getActiveShell();
		boolean confirmed = MessageDialog.openConfirm(activeShell, uiStrings[3], uiStrings[4]);
		if (confirmed) {
			// The MPart returned by findPart is dereferenced directly, so all three part ids must
			// exist in the application model. Only the part's object is null-checked.
			MPart member = partService.findPart(uiStrings[1]);
			final FilterMemberPart memberPart = (FilterMemberPart)member.getObject();
			if (memberPart != null) {
				memberPart.resetFilters();
			}
			MPart permission = partService.findPart(uiStrings[0]);
			final FilterPermissionPart permPart = (FilterPermissionPart)permission.getObject();
			if (permPart != null) {
				permPart.resetFilters();
			}
			MPart folder = partService.findPart(uiStrings[2]);
			final FilterFolderPart folderPart = (FilterFolderPart)folder.getObject();
			if (folderPart != null) {
				folderPart.resetFilters();
			}
		}
	}

	/**
	 * Same scheme as the other handlers, with this class's own keys: a one-character input gets an
	 * extra XOR first.
	 */
	private static char[] bytes(String s) {
		int len = s.length();
		char[] buffer = s.toCharArray();
		if (len == 1) {
			buffer[0] ^= 35;
		}
		return buffer;
	}

	private static String unmask(char[] buffer) {
		for (int i = 0, len = buffer.length; i < len; ++i) {
			switch (i % 5) {
				case 0: buffer[i] ^= 9; break;
				case 1: buffer[i] ^= 71; break;
				case 2: buffer[i] ^= 18; break;
				case 3: buffer[i] ^= 119; break;
				default: buffer[i] ^= 35; break;
			}
		}
		return new String(buffer).intern();
	}
	
	// decodes an obfuscated string constant
	private static String decode(String v) {
		return unmask(bytes(v));
	}

}
