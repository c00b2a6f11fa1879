/*
 * Loads the file list for a PermissionReportDialog as a task with a progress monitor. It switches
 * the filter store off, asks it for a file query and fetches the matching ids into the store. It
 * then queries the FileInfo rows, drops those whose id was not fetched, records the count and
 * hands off to LoadCompletionRunnable on the display thread. The dialog's filterStore,
 * selectedIndex and fileInfos are the state shared with that completion step.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.QueryType;
import com.prilevan.permissionanalyzer.data.FileInfo;

import gnu.trove.list.array.TIntArrayList;

import java.lang.reflect.InvocationTargetException;
import java.sql.PreparedStatement;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

class LoadFilesOperation implements IRunnableWithProgress {
	@SuppressWarnings("boxing")
	public void run(final IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		try {
			// The total work is UNKNOWN, so the monitor shows no percentage.
			monitor.beginTask(LoadFilesOperation.strings[0],
					IProgressMonitor.UNKNOWN);
			dialog.filterStore.setActive(false);
			final PreparedStatement ps = dialog.filterStore.prepareStatement(
					QueryType.FILE, true, false, 0, null, null);
			// With a null statement, ids and fileInfos stay as they were, and setTotalCount below
			// receives the earlier selectedIndex.
			if (ps != null) {
				final TIntArrayList ids = dialog.filterStore.fetchIds(ps, true, true);
				// The count is the number of fetched ids; 3 ids make selectedIndex 3, which the
				// header and setTotalCount use.
				dialog.selectedIndex = ids.size();
				dialog.filterStore.setIds(ids);
				dialog.fileInfos = FileInfo
						.queryList(LoadFilesOperation.strings[4], null);
				// with the flag set, a first element is taken without a second hasNext() check
				boolean skipCheck = ImageMessageDialog.interactive && !dialog.fileInfos.isEmpty();
				for (final Iterator iter = dialog.fileInfos.iterator(); skipCheck
						|| iter.hasNext(); skipCheck = false) {
					final FileInfo fileInfo = (FileInfo) iter.next();
					// Filtering happens in memory against the store's ids, and each contains call
					// scans the int list linearly.
					if (!this.dialog.filterStore.getIds().contains(fileInfo.getId())) {
						// The removal changes fileInfos in place, so the list that queryList
						// returns must support Iterator.remove.
						iter.remove();
					}
				}
			}
			dialog.filterStore.setTotalCount(dialog.selectedIndex);
			// asyncExec queues the widget updates for the display thread, and run returns without
			// waiting for them.
			Display.getDefault().asyncExec(new LoadCompletionRunnable(this));
		} catch (Exception e) {
			// Errors are reported here instead of being wrapped in InvocationTargetException. In
			// that case no completion runnable is queued, so the tree is not updated.
			PermissionReportDialog.logger.error(
					LoadFilesOperation.strings[3], e);
			UserDialogs.showMessage(MessageDialog.ERROR,
					LoadFilesOperation.strings[1],
					LoadFilesOperation.strings[2] + e.getMessage());
		}
	}

	private static char[] xorChars(final String input) {
		final char[] chars = input.toCharArray();
		if (chars.length == 1) {
			// Only a one-character input is changed.
			chars[0] ^= 0x30;
		}
		return chars;
	}

	private static String decodeStrings(final char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			// Each character is XORed with the key value at its index mod 5.
			chars[i] ^= new int[] { 0x3a, 0x2d, 0x17, 0x4e, 0x30 }[i % 5];
		}
		return new String(chars).intern();
	}

	private static final String[] strings = new String[] {
			LoadFilesOperation.decodeStrings(LoadFilesOperation.xorChars("")),
			LoadFilesOperation.decodeStrings(LoadFilesOperation.xorChars("")),
			LoadFilesOperation.decodeStrings(LoadFilesOperation.xorChars("")),
			LoadFilesOperation.decodeStrings(LoadFilesOperation.xorChars("")),
			LoadFilesOperation.decodeStrings(LoadFilesOperation.xorChars("")) };
	final PermissionReportDialog dialog;

	/**
	 * Creates the operation.
	 */
	LoadFilesOperation(PermissionReportDialog dialog) {
		this.dialog = dialog;
	}
}
