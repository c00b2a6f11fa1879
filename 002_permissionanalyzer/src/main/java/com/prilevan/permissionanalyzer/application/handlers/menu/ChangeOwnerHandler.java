/*
 * Handles the change-owner command in one of two modes. When the allfiles parameter matches a
 * fixed text, ignoring case, it starts a background run over every file in the database. Otherwise
 * it acts on the first selected file: the user picks an owner, the file's operating-system owner
 * is set and the new Member is saved and shown. The owner field and logger are shared with the
 * nested runnables, which read and write owner during the all-files run.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.LicenseLimits;
import com.prilevan.permissionanalyzer.application.SearchDialog;
import com.prilevan.permissionanalyzer.application.UserDialogs;
import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.util.DomainCache;
import com.prilevan.permissionanalyzer.data.util.MemberCache;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.UserPrincipal;
import java.nio.file.attribute.UserPrincipalNotFoundException;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChangeOwnerHandler {

	static final Logger logger = LoggerFactory.getLogger(ChangeOwnerHandler.class.getName());
	/**
	 * Last Member chosen by the user, written by execute or the nested runnable and read while
	 * saving each file.
	 */
	Member owner;
	private static final String[] strings = { decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")), decode(prepare("")) };

	@Execute
	public void execute(final Shell shell, EPartService partService, ESelectionService selectionService,
			@Optional @Named("com.prilevan.permissionanalyzer.application.commands.changeowner.param.allfiles") final String allFiles) {
		// The selection must be a StructuredSelection; getFirstElement gives null when nothing is
		// selected, which skips the single-file path.
		FileInfo selectedFile = (FileInfo) ((StructuredSelection)selectionService.getSelection(strings[3])).getFirstElement();
		FilePart part = (FilePart) partService.findPart(strings[9]).getObject();

		// equalsIgnoreCase returns false for null, so when the optional parameter is absent the
		// single-file path is taken.
		if (strings[2].equalsIgnoreCase(allFiles)) {
	        ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
	        try {
	        	dialog.run(true, true, new ChangeOwnerHandler$1(this, shell, part));
	        } catch (InvocationTargetException | InterruptedException e) {
				UserDialogs.showMessage(1, strings[1], strings[4] + e.getMessage());
				logger.error(strings[7], e);
	        }
		} else if (selectedFile != null){
			try {
				// The count 1 is passed to the search dialog as the number of selected files.
				owner = selectOwner(shell, 1);
				if (owner != null) {
					UserPrincipal userPrincipal = FileSystems.getDefault().getUserPrincipalLookupService().lookupPrincipalByName(owner.getName());
					// The disk change comes first, so a failed setOwner leaves the stored record
					// unchanged.
					Files.setOwner(Paths.get(selectedFile.getFullPath()), userPrincipal);
					selectedFile.setMember(owner);
					selectedFile.save();
					if (part.getTreeViewer().getTree().isVisible())
						part.getTreeViewer().refresh(selectedFile);
					else
						part.getTableViewer().refresh(selectedFile);
				}
			} catch (Exception e) {
		        if (e instanceof UserPrincipalNotFoundException) {
					logger.error(strings[6] + (owner != null? owner.getName() : ""), e);
					UserDialogs.showMessage(1, strings[12], strings[11] + (owner != null? owner.getName() : ""));
		        } else {
					logger.error(strings[0] + (owner != null? owner.getName() : ""), e);
					UserDialogs.showMessage(1, strings[5], strings[8] + (owner != null? owner.getName() : "") + strings[10] + e.getMessage());
		        }
			}
		}
	}
	
	/**
	 * Shows the search dialog and returns null unless it closes with OK. The text before a marker
	 * in the result becomes the domain name, and the rest becomes the user name. Without the
	 * marker, the domain name comes from LicenseLimits. A member not yet cached for that domain is
	 * created, given the domain id and saved, so a Member is always returned after OK.
	 */
	final Member selectOwner(Shell shell, int selectedFiles) throws DBException {
		SearchDialog dialog = new SearchDialog(shell, selectedFiles);
		if (dialog.open() != Window.OK) return null;
		
		String sUser = dialog.getResult();
		String domainName;
		
		if (sUser.indexOf("") >= 0) {
			domainName = sUser.substring(0, sUser.indexOf(""));
			sUser = sUser.substring(sUser.indexOf("") + 1);
		} else {
			domainName = LicenseLimits.getDomainName();
		}
		 
		int selectedDomain = DomainCache.getIdByName(domainName);
		Member m = MemberCache.getMemberByName(sUser, selectedDomain);
		// Saving the new member before it is returned lets callers attach it to file records.
		if (m == null ) {
			m = new Member(sUser);
			m.setDomainId(selectedDomain);
			m.save();
		}
		// The returned member carries the user name exactly as it was typed, even when a cached
		// member was found.
		m.setName(sUser);
		return m;
	}

	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			// One-character inputs are XORed once with 0x35 before the rotating key is applied.
			chars[0] ^= 0x35;
		}
		return chars;
	}

	// Decodes the masked string constants with a rotating five-value key.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 42;
				break;
			case 1:
				key = 43;
				break;
			case 2:
				key = 81;
				break;
			case 3:
				key = 91;
				break;
			default:
				key = 53;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		// intern returns the shared canonical instance, so equal constants are the same object.
		return new String(chars).intern();
	}

}
