/*
 * Runs as a progress task that reloads a report dialog's file list under its current filter state.
 * It builds a file query from the filter state, stores the matching ids and their count, then
 * loads every FileInfo row and trims that list in place. The count is written back to the filter
 * state and a RefreshRunnable is queued on the UI thread. Any exception is logged and shown in an
 * error box, and no refresh is queued.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.QueryType;
import com.prilevan.permissionanalyzer.data.FileInfo;

import gnu.trove.list.array.TIntArrayList;

import java.lang.reflect.InvocationTargetException;
import java.sql.PreparedStatement;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

class LoadFilteredFilesTask implements IRunnableWithProgress {

	final PermissionReportDialog dialog;
	
	LoadFilteredFilesTask(PermissionReportDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// When set, a first element is taken without checking hasNext() again
		boolean skipHasNext = RuntimeFlags.compactMode != 0;
		try {
			monitor.beginTask(messages[0], IProgressMonitor.UNKNOWN);
			// The filter state is switched off before the statement is built, and this method does
			// not switch it back on.
			dialog.filterState.setActive(false);
			PreparedStatement preparedStatement = dialog.filterState.buildStatement(
						QueryType.FILE, true, false, 0, null, null);
			if (preparedStatement != null) {
				TIntArrayList matchingIds = dialog.filterState
						.collectIds(preparedStatement, true, true);
				// The cached count is the number of matching ids, not the size of the trimmed file
				// list below.
				dialog.cachedCount = matchingIds.size();
				dialog.filterState.setMatchingIds(matchingIds);
				dialog.fileInfos = FileInfo.queryList(messages[2], null);
				// Keeps only files whose id is in getIgnoredIds(); continue skips the removal, and
				// the update clause clears skipHasNext after the first pass. Example: ids [1, 3,
				// 5] with {3} leaves [3].
				for (Iterator<FileInfo> iter = dialog.fileInfos.iterator();
						(skipHasNext && !dialog.fileInfos.isEmpty()) || iter.hasNext(); skipHasNext = false) { 
					if (dialog.filterState.getIgnoredIds().contains(((FileInfo) iter.next())
								.getId())) {
						continue;
					}
					iter.remove();
				}
			}
			// This also runs when no statement was built, and then the previously cached count is
			// reported.
			dialog.filterState.setResultCount(dialog.cachedCount);
			Display.getDefault().asyncExec(new RefreshRunnable(this));
		} catch (Exception e) {
			PermissionReportDialog.logger.error(messages[3], e);
			MessageBoxHelper.showMessage(SWT.ICON_ERROR, messages[1],  messages[4] + e.getMessage());
		}
	}
	
	private static final String[] messages = {
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")) 
	};

    // Applies the single-character key to one-character literals before decoding.
    private static char[] toXorChars(String plain)
    {
        char[] encrypted = plain.toCharArray();
        if (encrypted.length == 1)
        {
           final int fixedKey = 'U';
           encrypted[0] = (char) (encrypted[0] ^ fixedKey);
        }
        return encrypted;
    }

    // Decodes an obfuscated literal with a repeating five-character XOR key.
    private static String decodeXorChars(char[] encrypted)
    {
        // The given array is changed in place and returned as an interned String; position i takes
        // the key for i % 5, so index 7 uses the case 2 key.
        char[] decrypted = encrypted;
        for (int i = 0, end = decrypted.length; end > i; ++i) 
        {
          int key;
          switch (i % 5) 
          {
            case 0:
              key = (int) 'C';
              break;

            case 1:
              key = (int) 'b';
              break;

            case 2:
              key = (int) '-';
              break;

            case 3:
              key = (int) 'X';
              break;

            default:
              key = (int) 'U';
          }
          decrypted[i] = (char) (decrypted[i] ^ key);
        }
        return new String(decrypted).intern();
      }    	
}
