/*
 * Runs inside a progress dialog and changes the system owner of each file whose id is in the given
 * list. For each id it loads the file record, sets the owner on disk through java.nio, stores the
 * chosen member on the record and saves it. It then hands a view refresh to the UI thread and
 * advances the progress bar by one. Any exception ends the whole loop and is logged and shown in
 * an error dialog, so files handled before the failing one keep their new owner.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.data.FileInfo;

import gnu.trove.list.array.TIntArrayList;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.UserPrincipal;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

class ChangeOwnerHandler$1$1$1 implements IRunnableWithProgress {
	final ChangeOwnerHandler$1$1 parent;
	/**
	 * Total unit count given to the progress monitor; the loop itself is bounded by the list size,
	 * not by this value.
	 */
	private final int fileCount;
	private final TIntArrayList uniqueFileIds;
	private final UserPrincipal userPrincipal;
	private final FilePart filePart;

	ChangeOwnerHandler$1$1$1(ChangeOwnerHandler$1$1 parent, final int fileCount, TIntArrayList uniqueFileIds, UserPrincipal userPrincipal, FilePart filePart) {
		this.parent = parent;

		this.fileCount = fileCount;
		this.uniqueFileIds = uniqueFileIds;
		this.userPrincipal = userPrincipal;
		this.filePart = filePart;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		int controlFlag = (CheckForUpdatesHandler.state ? 1 : 0);
		monitor.setTaskName(strings[4]);
		monitor.beginTask(new StringBuilder().append(strings[3]).append(fileCount).append(strings[5]).toString(), fileCount);

		try {
			// with the control flag set, the first entry is handled before the bound is checked
			for (int i = 0; (i == 0 && controlFlag != 0) || i < uniqueFileIds.size(); i++) {
				FileInfo fi = FileInfo.findById(Integer.valueOf(uniqueFileIds.getQuick(i)));

				monitor.subTask(fi.buildFullPath());

				Files.setOwner(Paths.get(fi.buildFullPath()), this.userPrincipal);

				// The owner member comes from the outermost handler, where the UI-thread stage
				// stored it before creating this runnable.
				fi.setMember(parent.parent.handler.owner);
				fi.save();

				// syncExec blocks this worker until the refresh has run on the display thread, so
				// the views stay in step with each saved file.
				Display.getDefault().syncExec(new ChangeOwnerHandler$1$1$1$1(this, filePart, fi));

				monitor.worked(1);
			}
		} catch (Exception ex) {
			ChangeOwnerHandler.logger.error(new StringBuilder().append(strings[1]).append(ex.getMessage()).toString(), ex);

			MessageDialogs.showMessage(MessageDialog.ERROR, strings[2], new StringBuilder().append(strings[0]).append(GUILogHandler.rootCauseMessage(ex)).toString());
		}
	}

	private static final String[] strings = { decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")), decode(toChars("")) };

	/**
	 * Picks the XOR key from the character position modulo 5; for example, position 7 gives 7 % 5
	 * = 2 and so key 94.
	 */
	private static int keyFor(int index) {
		int key;
		switch (index % 5) {
		case 0:
			key = 15;
			break;

		case 1:
			key = 52;
			break;

		case 2:
			key = 94;
			break;

		case 3:
			key = 50;
			break;

		default:
			key = 19;
		}

		return key;
	}

	/**
	 * A single-character input is XORed with 0x13 before decode applies its positional key.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char)(chars[0] ^ 0x13);
		}

		return chars;
	}

	// XOR-decodes an entry of the string table
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char)(chars[i] ^ keyFor(i));
		}

		return new String(chars).intern();
	}
}
