/*
 * Resets the filter parts after the user confirms. It shows a confirm dialog, then looks up three
 * parts by identifier and asks each part's object to clear its state: first the member filter,
 * then the permission selection, then the folder filters. Cancelling the dialog changes nothing.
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResetFilterHandler {
	
	private static final Logger log = LoggerFactory.getLogger(ResetFilterHandler.class.getName());

	/**
	 * Indexes 0 and 2 are the dialog title and message, and indexes 4, 3 and 1 are the part
	 * identifiers used in resetFilters.
	 */
	private static final String[] lookupKeys = new String[] { decode(cfs("")), decode(cfs("")), decode(cfs("")),
			decode(cfs("")), decode(cfs("")) };

	@Execute
	public void resetFilters(MApplication application, EPartService partService, EModelService modelService,
			ESelectionService selectionService) {
		// openConfirm blocks until the user answers and returns true only for OK. It takes the
		// active shell of the current display, so it must run on the UI thread.
		boolean reset = MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), lookupKeys[0],
				lookupKeys[2]);
		if (reset) {
			MPart effectivePermissionsPart = partService.findPart(lookupKeys[4]);
			// getObject is null for a part whose implementation object has not been created, and
			// each reset below is skipped in that case.
			FilterMemberPart memberPart = (FilterMemberPart) effectivePermissionsPart.getObject();
			if (memberPart != null) {
				memberPart.resetMemberFilter();
			}
			MPart permissionFilterPart = partService.findPart(lookupKeys[3]);
			FilterPermissionPart filterPermissionPart = (FilterPermissionPart) permissionFilterPart.getObject();
			if (filterPermissionPart != null) {
				filterPermissionPart.resetSelection();
			}
			MPart folderPart = partService.findPart(lookupKeys[1]);
			FilterFolderPart folderPartObject = (FilterFolderPart) folderPart.getObject();
			if (folderPartObject != null) {
				folderPartObject.resetFilters();
			}
		}
	}

	private static char[] cfs(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 66;
		return chars;
	}

	private static String decode(char[] ms) {
		for (int i = 0, n = ms.length; i < n; i++)
			ms[i] ^= i % 5 == 0 ? 80 : (i % 5 == 1 ? 43 : (i % 5 == 2 ? 95 : (i % 5 == 3 ? 57 : 66)));
		return new String(ms).intern();
	}
}
