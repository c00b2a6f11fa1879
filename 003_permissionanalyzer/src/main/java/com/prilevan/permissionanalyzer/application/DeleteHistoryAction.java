/*
 * Deletes the history entries selected in the history view after the user confirms a prompt that
 * includes the selection count. Each entry is deleted from storage and removed from the view's
 * histories list, and the viewer is refreshed once after the loop. A DBException stops the loop
 * and skips the refresh, and it is logged and reported in an error dialog. Entries handled before
 * the failure stay deleted.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.ReportHistory;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;

class DeleteHistoryAction extends Action {
	private static final String[] messages = {
		/* :0 */	decode(toKeyChars("")),
		/* :1 */	decode(toKeyChars("")),
		/* :2 */	decode(toKeyChars("")),
		/* :3 */	decode(toKeyChars("")),
		/* :4 */	decode(toKeyChars("")),
		/* :5 */	decode(toKeyChars("")), };

	final ReportHistoryMenuListener listener;
	
	DeleteHistoryAction(ReportHistoryMenuListener listener) {
		this.listener = listener;
	}

	public void run() {
		boolean first = BaseInfoDialog.compactMode;
		IStructuredSelection selection = (IStructuredSelection)listener.view.viewer.getSelection();
		if (MessageDialogs.showMessage(MessageDialog.CONFIRM, messages[5], messages[1] + selection.size() + messages[2]) == true) {
			try{
				// in compact mode the first element is taken without a hasNext check
				for(Iterator iter = selection.iterator(); (first == true) || iter.hasNext();) {
					first = false;
					ReportHistory history = (ReportHistory)iter.next();
					history.delete();
					
					// Keeps the view's histories list in step with storage before the refresh
					// below.
					listener.view.histories.remove(history);
				}
				listener.view.viewer.refresh();
			}catch(DBException e){
				AppLog.logger.error(messages[4], e);
				MessageDialog.openError(null, messages[0], messages[3] + e.getMessage());
			}
		}
	}

	private static char[] toKeyChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x65;
		}
		return chars;
	}

	// decodes an entry of the string table with a rotating five-value key
	private static String decode(char[] chars) {
		// Uses the same rotation as the other tables but with this class's own five keys; index 9
		// takes the default key, 101.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 111;
				break;
			case 1:
				key = 103;
				break;
			case 2:
				key = 18;
				break;
			case 3:
				key = 70;
				break;
			default:
				key = 101;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
