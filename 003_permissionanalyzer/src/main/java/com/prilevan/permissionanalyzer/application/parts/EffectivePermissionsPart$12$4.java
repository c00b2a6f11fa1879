/*
 * Context-menu action behind the exclude entry: it adds every selected row to the member filter
 * view through addMember(member, false), where the include action passes true. It finds the
 * FilterMemberPart through the owning part's EPartService by the id in a static field. It then
 * iterates the whole selection, resolving each AclItem to its Member with resolveMember(true) and
 * casting other elements to Member, and adds once per row. All selected rows are used, not only
 * the first.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.Member;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

class EffectivePermissionsPart$12$4
extends Action {
    EffectivePermissionsPart$12$4(EffectivePermissionsPart$12 listener, IStructuredSelection iStructuredSelection) {
        this.menuListener = listener;
        this.selection = iStructuredSelection;
    }

    @Override
    public void run() {
        // Looked up once before the loop; the found part's object must already exist, since its
        // methods are called without a null check.
        FilterMemberPart permissionFilterPart = (FilterMemberPart)this.menuListener.part.partService.findPart(filterPartId).getObject();
        Iterator<?> iterator = this.selection.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            Member member;
            if (element instanceof AclItem) {
                member = ((AclItem)element).resolveMember(true);
                if (FilterMemberPart.controlFlag != 0) {
                    member = (Member)element;
                }
            } else {
                member = (Member)element;
            }
            permissionFilterPart.addMember(member, false);
        }
    }

    /**
     * Copies the string into a new char array; only a one-character string has its char XORed with
     * 45 here.
     */
    private static char[] stringToChars(String string) {
        char[] c = string.toCharArray();
        if (c.length == 1) {
            c[0] = (char)((char)c[0] ^ 45);
        }
        return c;
    }

    /**
     * XORs each char in place with one of five values chosen by index mod 5, then returns the
     * interned string.
     */
    private static String charsToString(char[] c) {
        for (int i = 0; i < c.length; ++i) {
            switch (i % 5) {
                case 0: {
                    c[i] = (char)(c[i] ^ 40);
                    continue;
                }
                case 1: {
                    c[i] = (char)(c[i] ^ 104);
                    continue;
                }
                case 2: {
                    c[i] = (char)(c[i] ^ 68);
                    continue;
                }
                case 3: {
                    c[i] = (char)(c[i] ^ 89);
                    continue;
                }
                default: {
                    c[i] = (char)(c[i] ^ 45);
                }
            }
        }
        return new String(c).intern();
    }

    private final IStructuredSelection selection;
    final EffectivePermissionsPart$12 menuListener;
    private static final String filterPartId = EffectivePermissionsPart$12$4.charsToString(EffectivePermissionsPart$12$4.stringToChars(""));
}
