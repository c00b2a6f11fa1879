/*
 * Handles clicks on the truncate-directory-data checkbox. Under a trial license, unchecking is
 * reverted and a message is shown, so a trial can only keep the option on. In every other case the
 * new state is written to the shared settings through setShared, followed by refreshAsync(false).
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class ScanFoldersPart$10 extends SelectionAdapter {

	/**
	 * The checkbox this listener is attached to; its selection is read after the click has already
	 * toggled it.
	 */
	private final Button truncateDirectoryDataButton;
	final ScanFoldersPart owner;

	private static final String[] messages = new String[]{ decodeString(stringToChars("")), decodeString(stringToChars(""))}

;

	ScanFoldersPart$10(ScanFoldersPart scanfolderspart, Button button) {
		owner = scanfolderspart;
		truncateDirectoryDataButton = button;
	}

	public void widgetSelected(SelectionEvent e) {

		// Trial licenses can not switch off the truncation
		if (LicenseManager.getEdition().equals(LicenseType.TRIAL)) {
			// getSelection already reflects the click, so false here means the user just unchecked
			// the box. Restoring true and returning also skips the settings update below.
			if (!truncateDirectoryDataButton.getSelection()) {
				truncateDirectoryDataButton.setSelection(true);
				MessageDialogs.showMessage(
					4, messages[1], messages[0]);
				return;
			}
		}

		// Reached for non-trial editions, and for trial clicks that leave the box checked.
		owner.settings.setShared(truncateDirectoryDataButton.getSelection());
		owner.settings.refreshAsync(false);
	}

    private static char[] stringToChars(String s) { char[] cs = s.toCharArray();
    if (cs.length == 1) cs[0] ^= 83; return cs; }
    private static String decodeString(char[] cs) { for (int i = 0, len = cs.length; i < len; i++) {
    switch (i % 5) {
    case 0:  cs[i] ^= 29; break;
    case 1:  cs[i] ^= 63; break;
    case 2:  cs[i] ^= 69; break;
    case 3:  cs[i] ^= 108; break;
    case 4:  cs[i] ^= 83;
    } } return new String(cs).intern(); }
}
