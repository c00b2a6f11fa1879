/*
 * Removes every row selected in the owner's folderTableViewer from the folders list, then stores
 * the list through saveFolders.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.PermissionEntry;

import java.util.Iterator;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ScanFoldersPart$13 extends SelectionAdapter {

	final ScanFoldersPart owner;

	ScanFoldersPart$13(ScanFoldersPart scanfolderspart) {
		owner = scanfolderspart;
	}

	public void widgetSelected(SelectionEvent e) {
		for (Iterator<?> iterator = ((StructuredSelection) owner.folderTableViewer.getSelection())
				.iterator(); iterator.hasNext();) {
			PermissionEntry element = (PermissionEntry) iterator.next();
			// Removal goes by equals, and an element not in the list is silently ignored.
			// Iterating the selection rather than folders avoids modifying the list while walking
			// it.
			owner.folders.remove(element);
		}
		owner.saveFolders();
	}
}
