/*
 * Runs as a progress operation that writes a security descriptor to a file path through the
 * Windows API, then updates the handler's target with the changed ACL item and shows an
 * information message. The path, descriptor and changed item are captured at construction, so the
 * object carries everything the write needs when run is invoked later. Any exception from the
 * write, the update or the dialog is caught, logged with the target's text and shown to the user
 * as an error with its root cause, so run never throws back to its caller.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.UserDialogs;
import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinNT;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;

/**
 * Writes the modified security descriptor to the file and reports the result.
 */
class ModifyACEHandler$1 implements IRunnableWithProgress {

	final ModifyACEHandler handler;
	private final Path path;
	private final WinNT.SECURITY_DESCRIPTOR_RELATIVE secDescriptor;
	private final AclItem modifiedAclItem;

	ModifyACEHandler$1(ModifyACEHandler handler, Path path, WinNT.SECURITY_DESCRIPTOR_RELATIVE secDescriptor, AclItem modifiedAclItem){
		this.handler = handler;
		this.path = path;
		this.secDescriptor = secDescriptor;
		this.modifiedAclItem = modifiedAclItem;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try{
			// The write comes first, so if it throws, the progress task, the item update and the
			// success dialog are all skipped and the catch block reports instead.
			Advapi32Util.setFileSecurityDescriptor(
					path.toFile(), 
					secDescriptor,
					false,
					false,
					true,
					false,
					false,
					false);
			monitor.beginTask(messages[0], IProgressMonitor.UNKNOWN);

			// Reached only when the write above returned without an exception.
			ModifyACEHandler.updateAclItem(handler, handler.target, modifiedAclItem);
			UserDialogs.showMessage(SWT.ICON_INFORMATION, messages[5], messages[1]);
		}
		catch (Exception e) {
			// The log entry gets the full exception, while the dialog below shows only the
			// root-cause message.
			ModifyACEHandler.logger.error(new StringBuilder(messages[3]).append(handler.target.toString()).toString(),e);
			UserDialogs.showMessage(
					SWT.ICON_ERROR,
					messages[2],
					new StringBuilder(messages[4]).append(GUILogHandler.rootCauseMessage(e)).toString());	
		}
	}

	// ENCRYPTED STRINGS
	private static String decodeString(char[] s){for(int i = 0, charMod; i < (charMod=s.length); i++){s[i] ^= (i%5==0?'\f':(i%5==1?'\b':(i%5==2?'_':(i%5==3?'C':'i'))));}return new String(s).intern();} 
	private static char[] decodeChars(String s){char[] c = s.toCharArray(); if (c.length == 1){c[0] ^= 105;} return c;} 
	private static final String[] messages = { 
	decodeString(decodeChars("")),
	decodeString(decodeChars("")),
	decodeString(decodeChars("")),
	decodeString(decodeChars("")),
	decodeString(decodeChars("")),
	decodeString(decodeChars(""))};

}
