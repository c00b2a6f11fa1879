/*
 * Copies a list of members from the active part to the system clipboard as plain text and then
 * reports how many were copied. For an EffectivePermissionsPart, the list comes straight from its
 * content provider. Any other part is treated as an AllMembersPart, and the user is asked first:
 * Cancel aborts, and No hands the work to CopyAclItemsToClipboardHandler. The wait cursor is set
 * on entry and reset on every way out. Any exception is logged and shown in an error dialog.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.parts.AllMembersPart;
import com.prilevan.permissionanalyzer.application.parts.EffectivePermissionsPart;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.data.Member;

import java.util.List;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CopyMembersToClipboardHandler {

	private static final Logger logger;
	/**
	 * Dialog and clipboard texts, picked by position; each entry goes through toChars and then
	 * decodeText once, when the class loads.
	 */
	private static final String[] messages = {decodeText(toChars("")), 
			decodeText(toChars("")), 
			decodeText(toChars("")), 
			decodeText(toChars("")), 
			decodeText(toChars("")), 
			decodeText(toChars("")), 
			decodeText(toChars("")), 
			decodeText(toChars("")), 
			decodeText(toChars("")), 
			decodeText(toChars(""))};

	static {
		logger = LoggerFactory.getLogger(CopyMembersToClipboardHandler.class.getName());
	}

	@Execute
	public void copyMembersToClipboard(Shell shell, MPart part) {
		ApplicationUtil.setWaitCursor();

		if (part != null && part.getObject() != null) {
			try {
				List<Member> members;
				if ((part.getObject() instanceof EffectivePermissionsPart)) {
					EffectivePermissionsPart emp = (EffectivePermissionsPart) part.getObject();
					// With at most one filter in the FilterStore and an empty text pattern, every
					// child member is copied; otherwise only the selected members are.
					if ((FilterStore.getInstance().getFilters().size() <= 1) && (emp.getFilter().getPattern().isEmpty())) {
						members = emp.getContentProvider().getChildMembers();
					}
					else {
						members = emp.getContentProvider().getSelectedMembers();
					}
				} else {
					// A part that is not an EffectivePermissionsPart is cast here, so any other
					// type throws ClassCastException, which the catch below handles.
					AllMembersPart amp = (AllMembersPart) part.getObject();
					int answer = MessageDialogs.askYesNo(messages[7], messages[3]);
					// The early returns reset the cursor themselves because they skip the reset at
					// the end of the method.
					if (answer == IDialogConstants.CANCEL_ID) {
						ApplicationUtil.setArrowCursor();
						return;
					}
					if (answer == IDialogConstants.NO_ID) {
						CopyAclItemsToClipboardHandler copyHandler = new CopyAclItemsToClipboardHandler();
						copyHandler.copyToClipboard(shell, part);
						ApplicationUtil.setArrowCursor();
						return;
					}
					members = amp.getMembers();
				}
				// The text starts with one header entry, and each member then adds its
				// describe(true) output, its name and the separator messages[6].
				StringBuilder clipboardSB = new StringBuilder(messages[5]);

				for (Member member : members)
				{
					clipboardSB.append(member.describe(true));
					clipboardSB.append("");
					clipboardSB.append(member.getName());
					clipboardSB.append(messages[6]);
				}

				// The Clipboard holds an OS resource, so it is disposed as soon as the contents
				// are set.
				Clipboard clipboard = new Clipboard(Display.getDefault());
				TextTransfer textTransfer = TextTransfer.getInstance();
				clipboard.setContents(new String[] { clipboardSB.toString() }, new Transfer[] { textTransfer });
				clipboard.dispose();
				MessageDialogs.showMessage(MessageDialog.INFORMATION, messages[4], new StringBuilder(messages[8]).append(members.size()).append(messages[2]).toString());
			}
			catch (Exception e) {
				logger.error(new StringBuilder(messages[9]).append(part.getObject().getClass().getSimpleName()).toString(), e);
				MessageDialogs.showMessage(MessageDialog.ERROR, messages[0], new StringBuilder(messages[1]).append(e.getMessage()).toString());
			}
		}
		ApplicationUtil.setArrowCursor();
	}

	/**
	 * A one-character input is XORed with '*'; inputs of any other length are returned unchanged.
	 */
	private static char[] toChars(String in) { char[] res = in.toCharArray();
		if (res.length == 1)
			res[0] = (char)(res[0] ^ '*');
		return res; }

	/**
	 * XORs each char in place with a five-entry key chosen by index mod 5 (index 7 uses entry 2),
	 * then interns the result.
	 */
	private static String decodeText(char[] a)
	{
		for (int i = 0; i < a.length; i++)
			a[i] = ((char)(a[i] ^ new int[] { 6, 93, 43, 120, 42 }[(i % 5)]));
		return new String(a).intern();
	}
}
