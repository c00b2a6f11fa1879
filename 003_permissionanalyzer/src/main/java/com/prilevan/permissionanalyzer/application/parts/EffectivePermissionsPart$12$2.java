/*
 * Context-menu action that opens a MemberInfoDialog, with no parent shell, for the first selected
 * row. An AclItem is turned into its Member through resolveMember(true), and any other element is
 * cast to Member. The selection is the one captured when the menu was built.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MemberInfoDialog;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.Member;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

class EffectivePermissionsPart$12$2
extends Action {
    EffectivePermissionsPart$12$2(EffectivePermissionsPart$12 listener, IStructuredSelection iStructuredSelection) {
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
        MemberInfoDialog memberInfoDialog = new MemberInfoDialog(null, member);
        memberInfoDialog.open();
    }

    /**
     * Fixed at construction, so each showing of the menu gets actions bound to that moment's
     * selection.
     */
    private final IStructuredSelection selection;
    final EffectivePermissionsPart$12 menuListener;
}
