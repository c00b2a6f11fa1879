/*
 * Long-running step started by the load button through a ProgressMonitorDialog. It queries the
 * members of the whole file tree from FilterStore and stores the result as the outer part's
 * fileTreeMembers, replacing any earlier list. It then queues refreshFileTree on the UI thread. A
 * DBException is caught here: it is logged and shown in a message, so it does not reach the
 * dialog's caller.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.QueryType;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Member;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

class MemberScopePart$6$1 implements IRunnableWithProgress {
	final MemberScopePart$6 outer;
	private static final String[] MESSAGES = new String[] {
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		};
	
	MemberScopePart$6$1(MemberScopePart$6 outer) {
		this.outer = outer;
	}
	
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try {
			// The amount of work is unknown, so the monitor shows indeterminate progress under the
			// MESSAGES[0] task name.
			monitor.beginTask(MESSAGES[0], IProgressMonitor.UNKNOWN);
			// The whole list is replaced; members removed earlier by the exclude button come back
			// after a reload.
			outer.outer.fileTreeMembers = Member.loadMembers(FilterStore.getInstance().query(QueryType.MEMBERS_IN_FILE_TREE, false, false, 0, null, null));
			// The load button runs this with fork true, so it is off the UI thread, and SWT
			// widgets may only be touched from the UI thread; asyncExec queues the refresh there.
			Display.getDefault().asyncExec(new Runnable() {

				@Override
				public void run() {
					// true lets refreshFileTree show its dialogs for both boxes unticked or no
					// matches, and passes its short-filter check.
					MemberScopePart.refreshFileTreeOf(outer.outer, true);
				}
				
			});
		} catch (DBException e) {
			MemberScopePart.log.error(MESSAGES[1], e);
			// The user message is MESSAGES[3] followed by the database error text, under the title
			// MESSAGES[2].
			MessageDialogs.showMessage(1, MESSAGES[2], MESSAGES[3]+e.getMessage());
		}
	}

	/**
	 * Each char is XORed in place with one of five fixed values picked by index modulo 5, and the
	 * interned string is returned.
	 */
	private static String decryptString(char[] chars) {
		for(int i=0; i<chars.length; i++) {
			char c = chars[i];
			switch(i%5) {
			case 0:
				c^=73; // I
				break;
			case 1:
				c^=4; // end transmission
				break;
			case 2:
				c^=101; // e
				break;
			case 3:
				c^=49; // 1
				break;
			default:
				c^=42; // *
				break;
			}
			chars[i] = c;
		}
		return new String(chars).intern();
	}

	/**
	 * XORs the char only for a one-char source; other lengths are returned unchanged.
	 */
	private static char[] decodeChars(String source) {
		char[] chars = source.toCharArray();
		if(chars.length==1) {
			chars[0] ^= 42; // *
		}
		return chars;
	}
}
