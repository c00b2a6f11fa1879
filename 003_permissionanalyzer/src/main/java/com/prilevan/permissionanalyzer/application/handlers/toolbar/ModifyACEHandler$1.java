/*
 * Runs as a progress operation for ModifyACEHandler. It writes a prepared security descriptor to
 * the file at val$path, then passes the modified ACL item and the handler's target to
 * ModifyACEHandler.applyModifiedAcl, and finally reports success in a message dialog. The
 * constructor sets this$0 and the three val$ fields once, and run only reads them. Every exception
 * inside run is caught, logged together with the target and shown with its root-cause message, so
 * none propagate to the progress runner.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinNT;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;

class ModifyACEHandler$1 implements IRunnableWithProgress {
	final ModifyACEHandler this$0;
	private final Path val$path;
	private final WinNT.SECURITY_DESCRIPTOR_RELATIVE val$secDescriptor;
	private final AclItem val$modifiedAclItem;

	ModifyACEHandler$1(ModifyACEHandler handler, Path path, WinNT.SECURITY_DESCRIPTOR_RELATIVE secDescriptor, AclItem modifiedAclItem) {
		this.this$0 = handler;
		val$path = path;
		val$secDescriptor = secDescriptor;
		val$modifiedAclItem = modifiedAclItem;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try {
			// writes only the DACL of the security descriptor
			Advapi32Util.setFileSecurityDescriptor(val$path.toFile(), val$secDescriptor, false, false, true, false, false, false);
			// beginTask and applyModifiedAcl are reached only when the descriptor write returned
			// without throwing, so a rejected write leaves the handler's state untouched.
			monitor.beginTask(labels[0], IProgressMonitor.UNKNOWN);
			ModifyACEHandler.applyModifiedAcl(this$0, this$0.target, val$modifiedAclItem);
			MessageDialogs.showMessage(SWT.ICON_INFORMATION, labels[5], labels[1]);
		} catch (Exception e) {
			// The log entry names the target, and the user dialog shows only the root-cause
			// message from GUILogHandler.
			ModifyACEHandler.logger.error(new StringBuilder(labels[3]).append(this$0.target.toString()).toString(), e);
			MessageDialogs.showMessage(SWT.ICON_ERROR, labels[2], new StringBuilder(labels[4]).append(GUILogHandler.rootCauseMessage(e)).toString());
		}
	}

	/**
	 * Though declared after run, the static initializer fills labels before any instance exists,
	 * using decodeChars and decode below.
	 */
	private static final String[] labels = {
			decode(decodeChars("")), //$NON-NLS-1$
			decode(decodeChars("")), //$NON-NLS-1$
			decode(decodeChars("")), //$NON-NLS-1$
			decode(decodeChars("")), //$NON-NLS-1$
			decode(decodeChars("")), //$NON-NLS-1$
			decode(decodeChars("")), //$NON-NLS-1$
	};

	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= (char) 0x0D;
		}
		return chars;
	}

	/**
	 * Keys repeat every five chars by index mod 5; index 1 and index 2 share 0x75.
	 */
	private static String decode(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			switch (i % 5) {
			case 0:
				chars[i] ^= 0x6B;
				break;
			case 1:
				chars[i] ^= 0x75;
				break;
			case 2:
				chars[i] ^= 0x75;
				break;
			case 3:
				chars[i] ^= 0x20;
				break;
			default:
				chars[i] ^= 0x0D;
			}
		}
		return new String(chars).intern();
	}
}
