/*
 * Compares two report history entries selected in the history view. It reads the viewer selection
 * through the listener's view and requires exactly two entries. It orders them by creation time
 * and hands them to ReportComparator together with the cached report for the left entry's id.
 * Database failures are logged and shown in an error dialog.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.ReportHistory;
import com.prilevan.permissionanalyzer.data.util.ReportCache;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;

class CompareHistoryAction extends Action {
	private static final String[] messages = {
		/* :0 */	decode(toKeyChars("")),
		/* :1 */	decode(toKeyChars("")),
		/* :2 */	decode(toKeyChars("")),
		/* :3 */	decode(toKeyChars("")),
		/* :4 */	decode(toKeyChars("")), };

	final ReportHistoryMenuListener listener;
	
	CompareHistoryAction(ReportHistoryMenuListener listener) {
		this.listener = listener;
	}

	public void run() {		
		
		// The selection is cast to IStructuredSelection and each element later to ReportHistory,
		// so the viewer must hold only history entries.
		IStructuredSelection selection = (IStructuredSelection)listener.view.viewer.getSelection();
		if(selection.size() != 2) {
			MessageDialogs.showMessage(MessageDialog.WARNING, messages[2], messages[3]);
			return;	
		}

		List elts = selection.toList();
		ReportHistory left = (ReportHistory)elts.get(0);
		ReportHistory right = (ReportHistory)elts.get(1);
		
		try{
			// The earlier-created entry is passed first: if left predates right they go in that
			// order, otherwise they are swapped. In compact mode both orders run.
			if(left.getCreatedAt().before(right.getCreatedAt())) {
				ReportComparator.compare(left, right, ReportCache.getReport(left.getReportId()), true, true, true, true, true, true, null);
				if(!BaseInfoDialog.compactMode) return;
			}
			// The report looked up is the one for left's id in both calls, whichever entry is
			// passed first.
			ReportComparator.compare(right, left, ReportCache.getReport(left.getReportId()), true, true, true, true, true, true, null);
		}catch(DBException e){
			AppLog.logger.error(messages[1], e);
			MessageDialog.openError(null, messages[4], messages[0] + e.getMessage());
		}
	}

	private static char[] toKeyChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x29;
		}
		return chars;
	}

	// decodes an entry of the string table with a rotating five-value key
	private static String decode(char[] chars) {
		// Each char is XORed with the key for i % 5, so index 5 starts the rotation again at key
		// 122.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 122;
				break;
			case 1:
				key = 71;
				break;
			case 2:
				key = 66;
				break;
			case 3:
				key = 103;
				break;
			default:
				key = 41;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
