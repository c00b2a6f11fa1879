/*
 * Fills the ACL viewer's context menu each time it is about to show, using the viewer's selection
 * at that moment. With a non-empty selection it adds trace, user-info, include-filter and
 * exclude-filter actions, in that order. An explore action is added only when the first selected
 * element is an AclItem. A null or empty selection adds nothing. Every action gets this listener
 * and the same selection object, and reaches the owning AclPart through the owner field.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.data.AclItem;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;

class AclPart$5 implements IMenuListener {
	final AclPart owner;
	/**
	 * The seven strings are built once at class load, and the menu uses them out of declaration
	 * order: trace text is entry 0, user-info text is entry 3.
	 */
	private final static String[] menuLabels = new String[] { xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")), xorDecode(toXorChars("")),
			xorDecode(toXorChars("")),
			xorDecode(toXorChars("")) };

	AclPart$5(AclPart part) {
		owner = part;
	}

	@Override
	public void menuAboutToShow(IMenuManager manager) {
		// The selection is read as the menu opens, so the actions keep the rows selected at that
		// moment.
		IStructuredSelection selection = (IStructuredSelection) owner.aclViewer.getSelection();
		if (selection != null && !selection.isEmpty()) {

			Action traceMember = new AclPart$5$1(this, selection);
			traceMember.setText(menuLabels[0]);
			traceMember.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.TRACE_16X16));
			manager.add(traceMember);

			Action userInfo = new AclPart$5$2(this, selection);
			userInfo.setText(menuLabels[3]);
			userInfo.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.USER_INFO_16X16));
			manager.add(userInfo);

			// The include action takes text 5 and tooltip 1; the exclude action below takes text 4
			// and tooltip 2.
			Action filterRetainUser = new AclPart$5$3(this, selection);
			filterRetainUser.setText(menuLabels[5]);
			filterRetainUser.setToolTipText(menuLabels[1]);
			filterRetainUser.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.INCLUDE_GROUPS_16X16));
			manager.add(filterRetainUser);

			Action filterRemoveUser = new AclPart$5$4(this, selection);
			filterRemoveUser.setText(menuLabels[4]);
			filterRemoveUser.setToolTipText(menuLabels[2]);
			filterRemoveUser.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.EXCLUDE_GROUPS_16X16));
			manager.add(filterRemoveUser);

			// Only the first element is checked, so a mixed selection whose first row is an
			// AclItem still gets the explore entry.
			if (selection.getFirstElement() instanceof AclItem) {
				Action explore = new AclPart$5$5(this, selection);
				explore.setText(menuLabels[6]);
				explore.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.FOLDER_EXPLORER_16X16));
				manager.add(explore);
			}
		}
	}

	private static char[] toXorChars(String input) {
		char[] xorChars = input.toCharArray();
		if (xorChars.length == 1) {
			// Only a one-character input is XORed with 1 here.
			xorChars[0] ^= 1;
		}
		return xorChars;
	}

	// Decodes an encoded string constant with a repeating five-value XOR key.
	private static String xorDecode(char[] input) {
		char[] resultChars = input;
		for (int i = 0, len = resultChars.length; i < len; i++) {
			int k = i % 5;
			// For example, index 4 gives k 4 and so XOR 1, and index 5 wraps back to 107.
			int xor = k == 0 ? 107 : k == 1 ? 44 : k == 2 ? 11 : k == 3 ? 35 : 1;
			resultChars[i] ^= xor;
		}
		String result = new String(resultChars);
		return result.intern();
	}
}
