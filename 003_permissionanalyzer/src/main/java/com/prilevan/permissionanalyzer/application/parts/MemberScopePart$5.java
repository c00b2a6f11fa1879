/*
 * Handles the trace button under the member table. With a member selected, it finds the part whose
 * id is MESSAGES[2], activates it and calls traceMember with the first selected member. With no
 * selection it shows a warning dialog instead, using MESSAGES[1] as the title and MESSAGES[0] as
 * the text.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.Member;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MemberScopePart$5 extends SelectionAdapter {
	final MemberScopePart outer;
	/**
	 * Indexed by position: 0 is the warning text, 1 is the warning title and 2 is the trace part
	 * id.
	 */
	private static final String[] MESSAGES = new String[] {
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		};
	
	MemberScopePart$5(MemberScopePart outer) {
		this.outer = outer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		StructuredSelection tableSelection = (StructuredSelection) outer.memberTable.getSelection();
		if (!tableSelection.isEmpty()) {
			MPart tracepart = outer.partService.findPart(MESSAGES[2]);
			// The part is activated before tracing so it is brought forward; the part must exist
			// and hold a TracePart, or the cast below fails.
			outer.partService.activate(tracepart, true);
			((TracePart) tracepart.getObject()).traceMember((Member) tableSelection.getFirstElement());
			return;
		}
		// Reached only when the member table has no selection; the dialog has no parent shell.
		MessageDialog.openWarning(null, MESSAGES[1], MESSAGES[0]);
	}

	/**
	 * Each char is XORed in place with one of five fixed values picked by index modulo 5, and the
	 * interned string is returned.
	 */
	private static String decryptString(char[] chars) {
		for(int i=0; i<chars.length; i++) {
			char c = chars[i];
			switch(i%5) {
			case 0:
				c^=56; // 8
				break;
			case 1:
				c^=15; // shift in
				break;
			case 2:
				c^=1; // start of head
				break;
			case 3:
				c^=115; // s
				break;
			default:
				c^=112; // p
				break;
			}
			chars[i] = c;
		}
		return new String(chars).intern();
	}

	/**
	 * XORs the single char only when the source length is exactly one.
	 */
	private static char[] decodeChars(String source) {
		char[] chars = source.toCharArray();
		if(chars.length==1) {
			chars[0] ^= 112; // p
		}
		return chars;
	}
}
