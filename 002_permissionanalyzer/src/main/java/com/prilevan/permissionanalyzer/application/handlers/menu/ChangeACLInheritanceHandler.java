/*
 * Menu command handler that turns Windows ACL inheritance back on, either for the selected file or
 * for all files in the database. For all files it opens a progress dialog whose chain of runnables
 * queries the IDs, asks for confirmation and updates each file. For one file it rewrites the
 * descriptor directly on the calling thread, saves the state and refreshes the view.
 * canChangeInheritance enables the all-files form whenever the parameter matches, and the
 * single-file form only while the file's stored inheritance flag is true.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.UserDialogs;
import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinNT;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangeACLInheritanceHandler {
	/**
	 * Package-visible so that the runnables carrying out the all-files path log under this
	 * handler's logger.
	 */
	static final Logger log = LoggerFactory.getLogger(ChangeACLInheritanceHandler.class.getName());
	private static final String[] messages = { decodeString(toKeyChars("")),
 decodeString(toKeyChars("")),
 decodeString(toKeyChars("")),
 decodeString(toKeyChars("")), decodeString(toKeyChars("")),
 decodeString(toKeyChars("")), decodeString(toKeyChars("")),
 decodeString(toKeyChars("")), decodeString(toKeyChars("")),
 decodeString(toKeyChars("")), decodeString(toKeyChars("")) };

	@Execute
	public void changeInheritance(Shell shell, EPartService partService, ESelectionService selService,
			@Optional @Named("com.prilevan.permissionanalyzer.application.commands.changeaclinheritance.param.allfiles") String allFiles) {

		// The selection and the part are looked up by IDs from the message table, and the first
		// selected element is cast to FileInfo, which may be null.
		FileInfo file = (FileInfo) ((StructuredSelection) selService
				.getSelection(messages[4])).getFirstElement();
		FilePart filePart = (FilePart) partService.findPart(messages[6]).getObject();
		// The parameter picks the branch, and the all-files branch ignores the selection.
		if (allFiles.equalsIgnoreCase(messages[7])) {
			ProgressMonitorDialog dlg = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
			try {
				// Both fork and cancelable are true, so the query runs off the UI thread and the
				// user can cancel it.
				dlg.run(true, true, new ChangeACLInheritanceHandler$1(this, filePart));
			} catch (InvocationTargetException | InterruptedException ex) {
				UserDialogs.showMessage(SWT.ICON_ERROR, messages[1],
						new StringBuilder(messages[0]).append(ex.getMessage()).toString());
				log.error(messages[8], ex);
				return;
			}
		} else {
			if (file == null)
				return;
			try {
				Path p = Paths.get(file.getFullPath());
				WinNT.SECURITY_DESCRIPTOR_RELATIVE sd = Advapi32Util.getFileSecurityDescriptor(p.toFile(),
						false);
				// clear SE_DACL_PROTECTED so the DACL inherits again
				sd.Control &= ~0x1000;
				Advapi32Util.setFileSecurityDescriptor(p.toFile(), sd, false, false, false, false, true, false);
				// After this, canChangeInheritance returns false for the file, so the command
				// stays disabled for it until the flag becomes true again.
				file.setInheritsAcl(false);
				file.save();
				// The whole single-file change, including this pause, runs on the thread that
				// invoked the handler, with no progress dialog.
				Thread.sleep(800);
				Display.getDefault().syncExec(new ChangeACLInheritanceHandler$2(this, filePart, file));

			} catch (Exception ex) {
				log.error(messages[2], ex);
				UserDialogs.showMessage(SWT.ICON_ERROR, messages[5],
						new StringBuilder(messages[3]).append(ex.getMessage()).toString());
				return;
			}
		}
	}
	
	@CanExecute
	public boolean canChangeInheritance(EPartService partService, ESelectionService selService,
			@Optional @Named("com.prilevan.permissionanalyzer.application.commands.changeaclinheritance.param.allfiles") String allFiles) {

		FileInfo file = (FileInfo) ((StructuredSelection) selService
				.getSelection(messages[9])).getFirstElement();
		if (allFiles.equals(messages[10])) {
			return true;
		} else
			if (file == null || file.isInheritsAcl() == false)
			return false;

		return true;
	}


	private static char[] toKeyChars(String encodedKey) {
		char[] keyChars = encodedKey.toCharArray();
		if (keyChars.length == 1) {
			// A one-character input is XORed with 30, and any other input is left unchanged.
			keyChars[0] ^= 30;
		}
		return keyChars;
	}

	private static String decodeString(char[] encryptedChars) {
		for (int i = 0, n = encryptedChars.length; i < n; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 96;
				break;
			case 1:
				key = 48;
				break;
			case 2:
				key = 89;
				break;
			case 3:
				key = 68;
				break;
			default:
				key = 30;
			}
			encryptedChars[i] = (char) (encryptedChars[i] ^ key);
		}
		return new String(encryptedChars).intern();
	}

}
