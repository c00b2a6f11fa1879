/*
 * Builds a text list of members from the active part, puts it on the system clipboard, then
 * reports the count in a dialog. For an effective-permissions part it takes either the displayed
 * members or all members from that part's content provider. For any other part it first asks a
 * yes/no question, which can abort or hand the work to CopyAclItemsToClipboardHandler. The wait
 * cursor set on entry is switched back to the arrow on every return path, and any exception is
 * logged and shown in an error dialog.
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
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Copies the members shown in the active part to the clipboard.
 */

public class CopyMembersToClipboardHandler {
	private static final Logger logger = LoggerFactory.getLogger(CopyMembersToClipboardHandler.class.getName());
	
	/**
	 * Filled during static initialization, so stringToChars and decodeChars run once before any
	 * handler call; each use below refers to a fixed index.
	 */
	private static final String[]	labels	= {
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars("")),
		decodeChars(stringToChars(""))
	};

// complementary to {@link #decodeChars}
private static char[] stringToChars(String encodedValue) {
	// Returns the array from toCharArray, which decodeChars then rewrites in place; only a
	// one-char input is altered here.
	char[] value = encodedValue.toCharArray();

	if (value.length == 1) {
		value[0] ^= ']';
	}

return value;
}

private static String decodeChars(char[] encodedValue)
{
	char[] value = encodedValue;

	// XORs each char in place with one of five keys picked by index % 5, so the key pattern
	// repeats every five chars; the resulting string is interned.
	for (int index = 0, n = value.length; index < n; index++)
	{
		switch (index % 5)
		{
			case 0:
				value[index] ^= 'C';
				break;
			case 1:
				value[index] ^=  1 ;
				break;
			case 2:
				value[index] ^= '"';
				break;
			case 3:
				value[index] ^= '@';
				break;
			default:
				value[index] ^= ']';
		}
	}
	
return new String(value).intern();
}
	
	@Execute
	public void copyMembersToClipboard(Shell shell, MPart part) {
		ApplicationUtil.setWaitCursor();
		
		if(part != null && part.getObject() != null) {
			try {
				List<Member> members;
				
				if(part.getObject() instanceof EffectivePermissionsPart) {
					EffectivePermissionsPart effectivePermissionsPart = (EffectivePermissionsPart) part.getObject();
					
					// Displayed members are copied while a filter is active or the model has
					// entries; otherwise the provider's full member list is used.
					if(FilterStore.getInstance().isFilterActive() || !effectivePermissionsPart.getModel().getEntries().isEmpty())
						members = effectivePermissionsPart.getContentProvider().getDisplayedMembers();
					else
						members = effectivePermissionsPart.getContentProvider().getAllMembers();
				}
				else {
					// Any part object that is not an EffectivePermissionsPart is cast here, so
					// another type raises ClassCastException, which the catch below logs and
					// reports.
					AllMembersPart allMembersPart = (AllMembersPart) part.getObject();
					
					int dialogResult = MessageDialogs.askYesNo(labels[6], labels[7]);
					// A result of 1 stops without copying, 3 delegates to the ACL-items handler
					// with the same shell and part, and any other value goes on to copy the part's
					// members.
					if(dialogResult == 1) {
						ApplicationUtil.setArrowCursor();
						return;
					}
					else if(dialogResult == 3) {
						new CopyAclItemsToClipboardHandler().copyAclItems(shell, part);
						ApplicationUtil.setArrowCursor();
						return;
					}
					
					members = allMembersPart.getMembers();
				}
				
				StringBuilder sb = new StringBuilder(labels[1]);
				
				for(Member m : members) {
					sb.append(m.getDisplayName(true));
					sb.append("");
					sb.append(m.getIdentifier());
					sb.append(labels[5]);
				}
				
				// The clipboard is created on the default display and disposed right after
				// setContents to release its native resources.
				Clipboard clipboard = new Clipboard(Display.getDefault());
				Transfer transfer = TextTransfer.getInstance();
				clipboard.setContents(new String[] { sb.toString() }, new Transfer[] { transfer });
				clipboard.dispose();
				
				MessageDialogs.showMessage(MessageDialog.INFORMATION, labels[2], new StringBuilder(labels[3]).append(members.size()).append(labels[8]).toString());
			} catch (Exception e) {
				logger.error(new StringBuilder(labels[9]).append(part.getObject().getClass().getSimpleName()).toString(), e);
				MessageDialogs.showMessage(MessageDialog.ERROR, labels[4], new StringBuilder(labels[0]).append(e.getMessage()).toString());
			}
		}
		
		ApplicationUtil.setArrowCursor();
	}
	
}
