/*
 * Adds a new server scan target when its button is selected. It applies the same trial cap as the
 * directory button, then builds a ScanFolder with the SERVER rule and opens TargetEditDialog for
 * it. On OK the folder gets the next free index and is appended to the owner's folders list, which
 * is then stored. Cancelling leaves the list unchanged.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.ScanFolder;
import com.prilevan.permissionanalyzer.application.ScanType;
import com.prilevan.permissionanalyzer.application.TargetEditDialog;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class ScanFoldersPart$3 extends SelectionAdapter {

	private final Composite parent;
	final ScanFoldersPart owner;
	/**
	 * Two message texts for the trial-limit error: index 1 is passed as the title and index 0 as
	 * the body.
	 */
	private static final String[] messages = new String[]{ decodeString(stringToChars("")), decodeString(stringToChars(""))}

;

	ScanFoldersPart$3(ScanFoldersPart scanfolderspart, Composite composite) {
		owner = scanfolderspart;
		parent = composite;
	}

	public void widgetSelected(SelectionEvent e) {
		
		// Allows only a trial number of folders to be added when the application is
		// running on trial
		if (LicenseManager.getEdition().equals(LicenseType.TRIAL) && owner.folders.size() > 1) {
			// Under a trial license the add is refused when two or more targets already exist; for
			// example, size 2 stops the add here.
			MessageDialog.openError(null, messages[1], messages[0]);
			return;
		}

		ScanFolder folder = new ScanFolder();
		folder.setRule(ScanType.SERVER);

		// This dialog allows a user to enter a server to be added to the scan
		TargetEditDialog config = new TargetEditDialog(parent.getShell(), folder, owner.folders);
		if (config.open() == Window.OK) {

			// The new index is the current maximum plus one, so indexes 2 and 5 give 6, and an
			// empty list gives 0. Indexes freed by removals are not reused.
			int index = -1;
			for (ScanFolder config_i : owner.folders) {
				index = Math.max(index, config_i.getIndex());
			}
			folder.setIndex(index + 1);
			owner.folders.add(folder);
			// saveFolders also refreshes the folder viewer, so the new row appears without a
			// separate refresh here.
			owner.saveFolders();
		}
	}
	
	
    private static char[] stringToChars(String s) { char[] cs = s.toCharArray();
    if (cs.length == 1) cs[0] ^= 102; return cs; }
    private static String decodeString(char[] cs) { for (int i = 0, len = cs.length; i < len; i++) {
    switch (i % 5) {
    case 0:  cs[i] ^= 120; break;
    case 1:  cs[i] ^= 2; break;
    case 2:  cs[i] ^= 69; break;
    case 3:  cs[i] ^= 46; break;
    case 4:  cs[i] ^= 102;
    } } return new String(cs).intern(); }
}
