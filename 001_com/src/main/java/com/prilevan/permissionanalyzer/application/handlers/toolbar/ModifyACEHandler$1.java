/*
 * Applies a prepared security descriptor to one file as a progress-monitored operation for
 * ModifyACEHandler. The enclosing handler supplies the path, the descriptor and the modified ACL
 * item at construction. run writes the descriptor, then submits a follow-up job through the
 * handler for its target and that item. It reports success or failure in a message dialog.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.data.AclItem;
import stubs.win32.Advapi32Util;
import stubs.win32.WinNT;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

class ModifyACEHandler$1 implements IRunnableWithProgress {
	private static char[] toXorChars(String paramStr) {

		char[] xorChars = paramStr.toCharArray();

		if (xorChars.length == 1)
			xorChars[ 0 ] ^= 83;

		return xorChars;
	}

	// Reverses the position-dependent XOR applied to the string constants.
	private static String xorDecode(char[] xorChars) {

		for (int i = 0, n = xorChars.length; i < n; ++i) {
			switch(i % 5) {
			case 0:
				xorChars[ i ] ^= 65;
				break;
			case 1:
				xorChars[ i ] ^= 42;
				break;
			case 2:
				xorChars[ i ] ^= 73;
				break;
			case 3:
				xorChars[ i ] ^= 18;
				break;
			default:
				xorChars[ i ] ^= 83;
			}
		}
		return new String(xorChars).intern();
	}
	final ModifyACEHandler outer;
	ModifyACEHandler$1(ModifyACEHandler handler,
			Path pathArg, WinNT.SECURITY_DESCRIPTOR_RELATIVE secDescriptorArg, AclItem modifiedAclItemArg) {
		outer = handler;
		this.path = pathArg;
		this.secDescriptor = secDescriptorArg;
		this.modifiedAclItem = modifiedAclItemArg;
	}

	@Override
	public void run(IProgressMonitor progressMonitor) throws InvocationTargetException, InterruptedException {
		try {
			// The descriptor is written before the monitor's task begins. If the write fails, the
			// progress task and the follow-up job are skipped and control goes straight to the
			// error path.
			Advapi32Util.setFileSecurityDescriptor(path.toFile(), this.secDescriptor, false, false, true, false, false, false);
			progressMonitor.beginTask(strings[ 4 ], IProgressMonitor.UNKNOWN);
			outer.submitUIBlockedJob(outer.target, modifiedAclItem);

			MessageDialogs.showMessage(MessageDialog.INFORMATION, strings[ 5 ], strings[ 2 ]);

		} catch (Exception e) {
			ModifyACEHandler.log.error(strings[ 1 ] + outer.target.toString(), e);
			MessageDialogs.showMessage(MessageDialog.ERROR, strings[ 0 ], strings[ 3 ] +GUILogHandler.rootCauseMessage(e));
		}
	}
	private final static String[] strings = new String[ 6 ];
	static {
		strings[ 0 ] = xorDecode(toXorChars(""));
		strings[ 1 ] = xorDecode(toXorChars(""));
		strings[ 2 ] = xorDecode(toXorChars(""));
		strings[ 3 ] = xorDecode(toXorChars(""));
		strings[ 4 ] = xorDecode(toXorChars(""));
		strings[ 5 ] = xorDecode(toXorChars(""));
	}
	private final Path path;
	private final WinNT.SECURITY_DESCRIPTOR_RELATIVE secDescriptor;
	private final AclItem modifiedAclItem;
}
