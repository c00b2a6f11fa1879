/*
 * Runs after LoadFilesOperation has filled the dialog's fileInfos and selectedIndex, and it is
 * queued to the display thread with asyncExec. It pushes the list into the tree viewer and writes
 * the match count into the header label. A count of zero shows an information box and closes the
 * dialog. Any exception is logged and shown to the user instead of leaving run.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;

class LoadCompletionRunnable implements Runnable {
	@SuppressWarnings("boxing")
	@Override
	public void run() {
		try {
			// The tree's item count is set to the list size before the input is assigned and the
			// viewer refreshed.
			operation.dialog.treeViewer.getTree().setItemCount(
					operation.dialog.fileInfos.size());
			operation.dialog.treeViewer.setInput(operation.dialog.fileInfos);
			operation.dialog.treeViewer.refresh();
			// selectedIndex holds the number of ids that LoadFilesOperation fetched, so zero means
			// nothing matched.
			if (operation.dialog.selectedIndex == 0) {
				MessageDialog.openInformation(null,
						LoadCompletionRunnable.strings[2],
						LoadCompletionRunnable.strings[3]);
				operation.dialog.close();
				if (!ImageMessageDialog.interactive) {
					return;
				}
			}
			// The header is a prefix, the count and a suffix; a count of 42 gives strings[0] +
			// "42" + strings[5].
			operation.dialog.headerLabel.setText(LoadCompletionRunnable.strings[0]
					+ operation.dialog.selectedIndex
					+ LoadCompletionRunnable.strings[5]);
			// pack resizes the label to fit the new text.
			operation.dialog.headerLabel.pack();
		} catch (Exception ex) {
			// A failure while updating the widgets is logged and then reported through UserDialogs
			// with the exception message appended.
			PermissionReportDialog.logger.error(
					LoadCompletionRunnable.strings[4], ex);
			UserDialogs
					.showMessage(MessageDialog.ERROR,
							LoadCompletionRunnable.strings[1],
							LoadCompletionRunnable.strings[6] + ex.getMessage());
		}
	}

	private static char[] xorChars(final String input) {
		final char[] chars = input.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x61;
		}
		return chars;
	}

	private static String decodeStrings(final char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] ^= new int[] { 0x3a, 0xe, 0x36, 0x54, 0x61 }[i % 5];
		}
		return new String(chars).intern();
	}

	private static final String[] strings = new String[] {
			LoadCompletionRunnable.decodeStrings(LoadCompletionRunnable.xorChars("")),
			LoadCompletionRunnable.decodeStrings(LoadCompletionRunnable.xorChars("")),
			LoadCompletionRunnable.decodeStrings(LoadCompletionRunnable.xorChars("")),
			LoadCompletionRunnable.decodeStrings(LoadCompletionRunnable.xorChars("")),
			LoadCompletionRunnable.decodeStrings(LoadCompletionRunnable.xorChars("")),
			LoadCompletionRunnable.decodeStrings(LoadCompletionRunnable.xorChars("")),
			LoadCompletionRunnable.decodeStrings(LoadCompletionRunnable.xorChars("")) };
	final LoadFilesOperation operation;

	/**
	 * Creates the <code>Runnable</code>.
	 */
	LoadCompletionRunnable(LoadFilesOperation operation) {
		this.operation = operation;
	}
}
