/*
 * Runs inside a progress dialog and gives one owner to every file id in a list. For each id it
 * loads the FileInfo, sets the operating-system owner of its path to the given UserPrincipal,
 * stores the Member held in the outer handler's owner field on the record and saves it. It then
 * refreshes that file's row on the UI thread. Progress counts one unit per file against the count
 * passed in, and any exception ends the loop and is logged and shown in a message dialog.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.UserDialogs;
import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.data.FileInfo;

import gnu.trove.list.array.TIntArrayList;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.UserPrincipal;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

class ChangeOwnerHandler$1$1$1 implements IRunnableWithProgress {
	final ChangeOwnerHandler$1$1 this$2;
	private final int val$fileCount;
	private final TIntArrayList val$uniqueFileIds;
	private final UserPrincipal val$userPrincipal;
	private final FilePart val$part;
	/**
	 * Message texts are built once when the class loads and are read by index in run.
	 */
	private static final String[] strings = { decode(prepare("")),
			decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")),
			decode(prepare("")) };
	
	ChangeOwnerHandler$1$1$1(ChangeOwnerHandler$1$1 this$2, int val$fileCount,
			TIntArrayList val$uniqueFileIds,
			UserPrincipal val$userPrincipal, FilePart val$part) {
		this.this$2 = this$2;
		this.val$fileCount = val$fileCount;
		this.val$uniqueFileIds = val$uniqueFileIds;
		this.val$userPrincipal = val$userPrincipal;
		this.val$part = val$part;
	}
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.setTaskName(strings[4]);
		// The total work equals fileCount, so one worked(1) per file fills the bar exactly when
		// the list is done.
		monitor.beginTask(strings[3] + this.val$fileCount
				+ strings[5], this.val$fileCount);
		// The try encloses the whole loop, so the first failing file stops all later files, while
		// earlier changes stay in place.
		try {
			for (int i = 0; i < this.val$uniqueFileIds.size();i++) {
				FileInfo file=FileInfo.findById(this.val$uniqueFileIds.getQuick(i));
				monitor.subTask(file.getFullPath());
						// The disk owner is changed before the record; if setOwner throws, the
						// stored Member is left as it was.
						Files.setOwner(Paths.get(file.getFullPath()), this.val$userPrincipal);
						file.setMember(this.this$2.this$1.handler.owner);
						file.save();
						// syncExec blocks this worker thread until the viewer refresh has run on
						// the display thread.
						Display.getDefault().syncExec(new ChangeOwnerHandler$1$1$1$1(this, this.val$part, file));
						monitor.worked(1);
			}
						} catch (Exception e) {
							ChangeOwnerHandler.logger.error(strings[1] + e.getMessage(), e);
							UserDialogs.showMessage(1, strings[2], strings[0] + GUILogHandler.rootCauseMessage(e));
						}
	}

	/**
	 * Only a one-character input gets an extra XOR with 8 before decode; longer inputs pass
	 * through unchanged.
	 */
	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 8;
		}
		return chars;
	}

	// Decodes the masked string constants with a rotating five-value key.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// The key repeats every five characters, e.g. index 7 gives 7 % 5 = 2 and key 75.
			switch (i % 5) {
			case 0:
				key = 113;
				break;
			case 1:
				key = 50;
				break;
			case 2:
				key = 75;
				break;
			case 3:
				key = 83;
				break;
			default:
				key = 8;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
