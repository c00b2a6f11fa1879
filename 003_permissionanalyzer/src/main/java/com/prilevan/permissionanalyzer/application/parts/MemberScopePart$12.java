/*
 * Handles the exclude button for the file-tree table. Each selected member is handed to the part
 * that PART_ID finds, through addMemberFilter, and is then taken out of the outer part's shared
 * fileTreeMembers list. After that the file-tree viewer is refreshed.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.Member;

import java.util.Iterator;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Remove members from file tree
 */
class MemberScopePart$12 extends SelectionAdapter {
	
	final MemberScopePart outer;
	/**
	 * Part id passed to partService.findPart, built once when the class loads by the two helpers
	 * below.
	 */
	private static final String PART_ID = decryptString(decodeChars(""));
	
	MemberScopePart$12(MemberScopePart outer) {
		this.outer = outer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		StructuredSelection tableSelection = (StructuredSelection) outer.fileTreeTable.getSelection();
		// With nothing selected the handler returns before the part lookup, so no filter is added
		// and no list changes.
		if (tableSelection.isEmpty()) {
			return;
		}
		MPart filtermemberpart = outer.partService.findPart(PART_ID);
		// Precondition: the part with this id must exist and must hold a FilterMemberPart as its
		// object, or the cast fails.
		FilterMemberPart filterMemberPart = (FilterMemberPart) filtermemberpart.getObject();
		for (Iterator<Member> iterator = tableSelection.iterator(); iterator.hasNext();) {
			Member member = iterator.next();
			filterMemberPart.addMemberFilter(member, true);
			// Removes the member from the outer part's fileTreeMembers list, which is the list
			// that the load and clipboard handlers also use.
			outer.fileTreeMembers.remove(member);
		}
		outer.fileTreeTable.refresh();
	}

	/**
	 * Each char is XORed in place with one of five fixed values chosen by its index modulo 5
	 * (index 7 uses the case-2 value), and the interned string is returned.
	 */
	private static String decryptString(char[] chars) {
		for(int i=0; i<chars.length; i++) {
			char c = chars[i];
			switch(i%5) {
			case 0:
				c^=118; // v
				break;
			case 1:
				c^=121; // y
				break;
			case 2:
				c^=72; // H
				break;
			case 3:
				c^=47; // /
				break;
			default:
				c^=43; // +
				break;
			}
			chars[i] = c;
		}
		return new String(chars).intern();
	}

	/**
	 * Returns the source chars and XORs the char only when there is exactly one; longer input
	 * passes through unchanged.
	 */
	private static char[] decodeChars(String source) {
		char[] chars = source.toCharArray();
		if(chars.length==1) {
			chars[0] ^= 43; // +
		}
		return chars;
	}
}
