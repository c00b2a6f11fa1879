/*
 * Context-menu action that traces the first selected row: it resolves that element to a Member,
 * activates the trace part and passes the member to it. An AclItem row becomes a Member through
 * fetchMember(true), unless FilterMemberPart.guardClause is set, in which case the element itself
 * is cast. Any other row is cast to Member directly. The part id is resolved once, at class load.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.Member;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

class AclPart$5$1 extends Action {
	final AclPart$5 menuListener;
	private static final String tracePartId = xorDecode(toXorChars(""));
	/**
	 * The selection is captured when the menu is built, so run acts on what was selected at that
	 * moment.
	 */
	private final IStructuredSelection selection;

	AclPart$5$1(AclPart$5 listener, IStructuredSelection selection) {
		menuListener = listener;
		this.selection = selection;
	}

	@Override
	public void run() {
		Member resultMember = null;
		if (selection.getFirstElement() instanceof AclItem) {
			AclItem aclItem = (AclItem) selection.getFirstElement();
			Member member = aclItem.fetchMember(true);
		resultMember = FilterMemberPart.guardClause ? (Member) selection.getFirstElement() : member;
		} else {
			resultMember = (Member) selection.getFirstElement();
		}

		// The part is found through the owning AclPart's part service and activated before
		// getObject is read, and that object is then cast to TracePart.
		MPart part = menuListener.owner.partService.findPart(tracePartId);
		menuListener.owner.partService.activate(part, true);
		TracePart trace = (TracePart) part.getObject();
		trace.traceMember(resultMember);
	}

	private static char[] toXorChars(String input) {
		char[] xorChars = input.toCharArray();
		if (xorChars.length == 1) {
			// Only a one-character input is XORed with 17 here; other lengths are returned as they
			// are.
			xorChars[0] ^= 17;
		}
		return xorChars;
	}

	// Decodes an encoded string constant with a repeating five-value XOR key.
	private static String xorDecode(char[] input) {
		char[] resultChars = input;
		for (int i = 0, len = resultChars.length; i < len; i++) {
			int k = i % 5;
			// For example, index 8 gives k 3 and so XOR 79.
			int xor = k == 0 ? 16 : k == 1 ? 29 : k == 2 ? 43 : k == 3 ? 79 : 17;
			resultChars[i] ^= xor;
		}
		String result = new String(resultChars);
		return result.intern();
	}
}
