/*
 * Tests access to the selected scan target when the test button is pressed. It stores the row
 * selected in the owner's viewer as selectedFolder, then branches on the target's rule. A
 * DIRECTORY target is listed one level deep and its file and subfolder counts are reported.
 * POWER_SHELL and EMC_ISILON targets only get an existence check on the path, and a SERVER target
 * has its shares listed through SmbShareLister. Failures are logged and shown as error dialogs;
 * with no selection only a warning appears.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.SmbShareLister;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ScanFoldersPart$11 extends SelectionAdapter {

	final ScanFoldersPart owner;

	private static final String[] messages = new String[]{ decodeString(stringToChars("")), decodeString(stringToChars("")),
		decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
		decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
		decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
		decodeString(stringToChars("")), decodeString(stringToChars("")), decodeString(stringToChars("")),
		decodeString(stringToChars("")), decodeString(stringToChars(""))}

;

	ScanFoldersPart$11(ScanFoldersPart scanfolderspart) {
		owner = scanfolderspart;
	}

	public void widgetSelected(SelectionEvent e) {

		// A scan target must be selected
		if (owner.folderViewer.getTable().getSelectionIndex() > -1) {

			// Enter busy cursor
			ApplicationUtil.setWaitCursor();

			// Table rows follow the order of the folders list, because that list is the viewer's
			// input, so the selection index points straight into it. The result is also kept in
			// the owner's shared selectedFolder field.
			owner.selectedFolder = owner.folders
					.get(owner.folderViewer.getTable().getSelectionIndex());
			Path start = Paths.get(owner.selectedFolder.getFolderPath());

			switch (owner.selectedFolder.getRule()) {
			case DIRECTORY:
				try {

					// Verify that the scan folders has accessible permissions
					int sum = 0;
					int sumFolders = 0;
					// Only direct children are counted; subfolders are not entered.
					// Try-with-resources closes the stream even when iteration fails. For example,
					// a folder with 3 files and 2 subdirectories passes 3 and 2 as the two format
					// arguments.
					try (DirectoryStream<Path> directoryStream = Files.newDirectoryStream(start)) {
						for (Iterator<Path> iterator = directoryStream.iterator(); iterator.hasNext();) {

							// Any entry for which isDirectory returns false, including one whose
							// type cannot be read, is counted as a file.
							if (Files.isDirectory(iterator.next())) {
								sumFolders++;
							} else {
								sum++;
							}
						}
						MessageDialog.openInformation(null, messages[8], MessageFormat
								.format(messages[1], new Object[] { Integer.valueOf(sum), Integer.valueOf(sumFolders) }));
					}
				} catch (IOException e1) {
					// An IOException from opening or iterating the directory is logged with the
					// folder path, and its message is shown to the user.
					ScanFoldersPart.log.error(
							messages[9]
									+ owner.selectedFolder.getFolderPath(), e1);
					MessageDialog.openError(null, messages[0],
							messages[5] + e1.getMessage());
				}
				break;
			case POWER_SHELL:
			// These target types are not opened, only checked for existence, so a present path
			// does not show that its contents can be read.
			case EMC_ISILON:

				// Verify that the scan target path exists
				if (Files.exists(start)) {
					MessageDialog.openInformation(null, messages[4],
							messages[12]);
				} else {
					MessageDialog.openError(null, messages[3],
							messages[13]);
				}
				break;
			case SERVER:

				// Retrieve the share list for the server
				try {
					// The share names come back as a list and are shown through List.toString, in
					// the form [A, B].
					List<String> resources = SmbShareLister.listShares(owner.selectedFolder.getFolderPath(),
							owner.selectedFolder, false);
					
					MessageDialog.openInformation(null, messages[6], 
						messages[10] + resources
							.toString());
					
				} catch (Exception e1) {
					// Any exception from the share listing is caught here, not only I/O errors.
					ScanFoldersPart.log.error(
							messages[14]
							+ owner.selectedFolder.getFolderPath(), e1);
					MessageDialog.openError(null, messages[15],
							messages[11] + e1.getMessage());
				}
				break;
			// Other rules get no test; only the cursor is reset.
			default:
				break;
			}

			// Clear busy cursor
			ApplicationUtil.setArrowCursor();

		}else {
			// No row is selected: only the warning is shown, and the busy cursor was never set on
			// this path.
			MessageDialog.openWarning(null, messages[7], messages[2]);
		}
	}
	
	
    /**
     * Same message-text helpers as in the other listeners, with this class's own keys.
     */
    private static char[] stringToChars(String s) { char[] cs = s.toCharArray();
    if (cs.length == 1) cs[0] ^= 52; return cs; }
    private static String decodeString(char[] cs) { for (int i = 0, len = cs.length; i < len; i++) {
    switch (i % 5) {
    case 0:  cs[i] ^= 100; break;
    case 1:  cs[i] ^= 8; break;
    case 2:  cs[i] ^= 24; break;
    case 3:  cs[i] ^= 65; break;
    case 4:  cs[i] ^= 52;
    } } return new String(cs).intern(); }
}
