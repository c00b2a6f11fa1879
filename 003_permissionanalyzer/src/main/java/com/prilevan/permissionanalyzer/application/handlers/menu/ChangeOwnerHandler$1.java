/*
 * Runs as the first stage of the all-files owner change, inside a progress dialog off the UI
 * thread. It builds a file query from the shared filter store, fetches the matching file ids, and
 * passes them with their count to a UI-thread runnable. That runnable asks for the owner and
 * starts the per-file work. Query errors are logged and shown.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.util.QueryType;
import com.prilevan.permissionanalyzer.application.util.FilterStore;

import gnu.trove.list.array.TIntArrayList;

import java.lang.reflect.InvocationTargetException;
import java.sql.PreparedStatement;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

class ChangeOwnerHandler$1 implements IRunnableWithProgress {
	final ChangeOwnerHandler handler;
	private final Shell shell;
	private final FilePart filePart;

	ChangeOwnerHandler$1(ChangeOwnerHandler handler, Shell shell, FilePart filePart) {
		this.handler = handler;

		this.shell = shell;
		this.filePart = filePart;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try {
			monitor.setTaskName(strings[2]);

			// The id list is computed once here and handed on; the later stages never query again,
			// so they work only on the files that matched at this point.
			PreparedStatement ps = FilterStore.getInstance().buildStatement(QueryType.FILE, false, false, 0, strings[3], null);
			TIntArrayList uniqueFileIds = FilterStore.getInstance().fetchIds(ps, false, false);

			int fileCount = uniqueFileIds.size();

			// syncExec is needed because the owner dialog must open on the display thread; this
			// worker waits until that runnable, including its nested progress dialog, has
			// finished.
			Display.getDefault().syncExec(new ChangeOwnerHandler$1$1(this, shell, fileCount, uniqueFileIds, filePart));
		}
		catch (Exception ex) {
			ChangeOwnerHandler.logger.error(new StringBuilder().append(strings[1]).append(ex.getMessage()).toString(), ex);

			MessageDialogs.showMessage(MessageDialog.ERROR, strings[0], new StringBuilder().append(strings[4]).append(GUILogHandler.rootCauseMessage(ex)).toString());
		}
	}

	private static final String[] strings = { decode(toChars("")), decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars("")) };

	/**
	 * Index modulo 5 picks the key; for example, position 6 maps to 83.
	 */
	private static int keyFor(int index) {
		int key;
		switch (index % 5) {
		case 0:
			key = 116;
			break;

		case 1:
			key = 83;
			break;

		case 2:
			key = 55;
			break;

		case 3:
			key = 79;
			break;

		default:
			key = 103;
		}

		return key;
	}

	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char)(chars[0] ^ 0x67);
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
