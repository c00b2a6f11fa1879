/*
 * Context-menu action that opens the trace view for the first selected row. It turns that row into
 * a Member by resolving an AclItem through resolveMember(true) or casting any other element. It
 * then finds the trace part through the owning part's EPartService by the id in a static field,
 * activates it and hands the member to TracePart.trace. Only the first element is used, even when
 * several rows are selected.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.Member;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

class EffectivePermissionsPart$12$1
extends Action {
    EffectivePermissionsPart$12$1(EffectivePermissionsPart$12 listener, IStructuredSelection iStructuredSelection) {
        this.menuListener = listener;
        this.selection = iStructuredSelection;
    }

    @Override
    public void run() {
        Member member;
        if (this.selection.getFirstElement() instanceof AclItem) {
            member = ((AclItem)this.selection.getFirstElement()).resolveMember(true);
            if (FilterMemberPart.controlFlag != 0) {
                member = (Member)this.selection.getFirstElement();
            }
        } else {
            member = (Member)this.selection.getFirstElement();
        }
        // Activating first brings the trace part to the front with focus, before its TracePart
        // object is fetched and given the member.
        MPart tracePart = this.menuListener.part.partService.findPart(tracePartId);
        this.menuListener.part.partService.activate(tracePart, true);
        TracePart tracePartObject = (TracePart)tracePart.getObject();
        tracePartObject.trace(member);
    }

    /**
     * Copies the string into a new char array; only a one-character string has its char XORed with
     * 25 here.
     */
    private static char[] stringToChars(String string) {
        char[] c = string.toCharArray();
        if (c.length == 1) {
            c[0] = (char)((char)c[0] ^ 25);
        }
        return c;
    }

    /**
     * XORs each char in place with one of five values picked by index mod 5, so index 0 uses 94
     * and index 5 starts over at 94, then returns the interned string.
     */
    private static String charsToString(char[] c) {
        for (int i = 0; i < c.length; ++i) {
            switch (i % 5) {
                case 0: {
                    c[i] = (char)(c[i] ^ 94);
                    continue;
                }
                case 1: {
                    c[i] = (char)(c[i] ^ 110);
                    continue;
                }
                case 2: {
                    c[i] = (char)(c[i] ^ 108);
                    continue;
                }
                case 3: {
                    c[i] = (char)(c[i] ^ 27);
                    continue;
                }
                default: {
                    c[i] = (char)(c[i] ^ 25);
                }
            }
        }
        return new String(c).intern();
    }

    /**
     * Captured when the menu is built, so the action works on the selection as it was when the
     * menu opened.
     */
    private final IStructuredSelection selection;
    final EffectivePermissionsPart$12 menuListener;
    private static final String tracePartId = EffectivePermissionsPart$12$1.charsToString(EffectivePermissionsPart$12$1.stringToChars(""));
}
