/*
 * Context-menu action that adds each selected row to the member filter with the flag true, in
 * selection order. An AclItem is mapped to a Member through fetchMember(true), or cast itself when
 * FilterMemberPart.guardClause is set. Any other element is cast to Member. The filter part is
 * looked up once per run, before the loop.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.Member;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

class AclPart$5$3 extends Action {
	final AclPart$5 menuListener;
	private static final String filterPartId = xorDecode(toXorChars(""));
	private final IStructuredSelection selection;

	AclPart$5$3(AclPart$5 listener, IStructuredSelection selection) {
		menuListener = listener;
		this.selection = selection;
	}

	@Override
	public void run() {
		FilterMemberPart part = (FilterMemberPart) menuListener.owner.partService.findPart(filterPartId)
				.getObject();
		for (Object obj : selection) {
			// When guardClause is false and fetchMember returns null, member stays null and that
			// null is still handed to addMemberFilter.
			Member member = null;
			if (obj instanceof AclItem) {
				AclItem aclItem = (AclItem) obj;
				Member item = aclItem.fetchMember(true);
				if (FilterMemberPart.guardClause) {
					member = (Member) obj;
				}
				else if (item != null) {
					member = item;
				}
			} else {
				member = (Member) obj;
			}
			// The flag true is the only difference from the matching exclude action, which passes
			// false.
			part.addMemberFilter(member, true);
		}
	}

	private static char[] toXorChars(String input) {
		char[] xorChars = input.toCharArray();
		if (xorChars.length == 1) {
			xorChars[0] ^= 34;
		}
		return xorChars;
	}

	// Decodes an encoded string constant with a repeating five-value XOR key.
	private static String xorDecode(char[] input) {
		char[] resultChars = input;
		for (int i = 0, len = resultChars.length; i < len; i++) {
			int k = i % 5;
			// For example, index 6 gives k 1 and so XOR 40.
			int xor = k == 0 ? 69 : k == 1 ? 40 : k == 2 ? 52 : k == 3 ? 75 : 34;
			resultChars[i] ^= xor;
		}
		String result = new String(resultChars);
		return result.intern();
	}
}
