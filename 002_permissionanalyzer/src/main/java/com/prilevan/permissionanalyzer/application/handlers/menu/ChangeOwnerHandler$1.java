/*
 * Runs inside a progress dialog on a worker thread. It queries the FILE table for the ids of all
 * files, then uses syncExec to pass them to the runnable that picks the owner and applies it. That
 * hand-off to the display thread is needed because the owner search and the second progress dialog
 * are UI widgets. A failing query is logged and reported to the user.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.UserDialogs;
import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.util.DbTable;
import com.prilevan.permissionanalyzer.application.util.ApplicationContext;

import gnu.trove.list.array.TIntArrayList;

import java.lang.reflect.InvocationTargetException;
import java.sql.PreparedStatement;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

class ChangeOwnerHandler$1 implements IRunnableWithProgress {
	private final Shell val$shell;
	private final FilePart val$part;
	/**
	 * The outer handler, through which the nested runnables reach selectOwner and the shared owner
	 * field.
	 */
	final ChangeOwnerHandler handler;
	private static final String[] strings = {
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare(""))
	};
	
	ChangeOwnerHandler$1(ChangeOwnerHandler handler, Shell val$shell, FilePart val$part) {
		this.handler = handler;
		this.val$shell = val$shell;
		this.val$part = val$part;
	}
	
	@Override
	public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try {
		monitor.setTaskName(strings[3]);

		PreparedStatement ins;
		ins = ApplicationContext.getInstance().prepareQuery(DbTable.FILE, false, false, 0, strings[4], null);
		// The ids come back as a primitive int list; its size becomes the file count shown to the
		// user and used as the progress total.
		final TIntArrayList uniqueFileIds = ApplicationContext.getInstance().queryIds(ins, false, false);
		final int fileCount = uniqueFileIds.size();
		// syncExec keeps this worker thread, and so the first progress dialog, waiting until the
		// whole selection and update sequence has returned.
		Display.getDefault().syncExec(new ChangeOwnerHandler$1$1(this, this.val$shell, fileCount, uniqueFileIds, this.val$part));
		} catch (Exception e) {
			ChangeOwnerHandler.logger.error(strings[2] + e.getMessage(), e);
			UserDialogs.showMessage(1, strings[0], strings[1] + GUILogHandler.rootCauseMessage(e));
		}
	}

	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// Only one-character inputs get this extra XOR with 0x6e.
			chars[0] ^= 0x6e;
		}
		return chars;
	}

	// Decodes the masked string constants with a rotating five-value key.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 2;
				break;
			case 1:
				key = 25;
				break;
			case 2:
				key = 114;
				break;
			case 3:
				key = 88;
				break;
			default:
				key = 110;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
