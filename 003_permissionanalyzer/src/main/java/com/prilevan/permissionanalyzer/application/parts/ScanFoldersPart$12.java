/*
 * Edits the selected scan target, either when the edit button is selected or when a double-click
 * is forwarded to it. The selected row is mapped to owner.folders by index. That same ScanFolder
 * object is handed to TargetEditDialog together with the full list. On OK the list is stored
 * through saveFolders; with no selection a warning is shown instead.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.TargetEditDialog;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class ScanFoldersPart$12 extends SelectionAdapter {

	/**
	 * Composite whose shell becomes the parent of the edit dialog.
	 */
	private final Composite parent;
	final ScanFoldersPart owner;

	private static final String[] messages = new String[]{ decodeString(stringToChars("")), decodeString(stringToChars(""))}

;

	ScanFoldersPart$12(ScanFoldersPart scanfolderspart, Composite composite) {
		owner = scanfolderspart;
		parent = composite;
	}

	public void widgetSelected(SelectionEvent e) {
		if (owner.folderViewer.getTable().getSelectionIndex() > -1) {
			owner.selectedFolder = owner.folders
					.get(owner.folderViewer.getTable().getSelectionIndex());
			TargetEditDialog config = new TargetEditDialog(parent.getShell(),
					owner.selectedFolder, owner.folders);
			// Only OK triggers a save. The list itself is not changed here, so whatever state
			// selectedFolder has after the dialog is what gets stored.
			if (config.open() == Window.OK) {
				owner.saveFolders();
			}
		} else {
			MessageDialog.openWarning(null, messages[0], messages[1]);
		}
	}
	
	
    private static char[] stringToChars(String s) { char[] cs = s.toCharArray();
    if (cs.length == 1) cs[0] ^= 74; return cs; }
    private static String decodeString(char[] cs) { for (int i = 0, len = cs.length; i < len; i++) {
    switch (i % 5) {
    case 0:  cs[i] ^= 62; break;
    case 1:  cs[i] ^= 95; break;
    case 2:  cs[i] ^= 100; break;
    case 3:  cs[i] ^= 18; break;
    case 4:  cs[i] ^= 74;
    } } return new String(cs).intern(); }
}
