/*
 * Menu listener that fills the permission tree's context menu each time it is about to show. The
 * owning part's MenuManager has removeAllWhenShown set, so each showing starts empty and this
 * listener adds four actions: trace member, member info, include and exclude. Each action is bound
 * to the current selection and gets a label from menuLabels and an icon from ImageCache. With a
 * null or empty selection nothing is added.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;

class EffectivePermissionsPart$12
implements IMenuListener {
    EffectivePermissionsPart$12(EffectivePermissionsPart effectivePermissionsPart) {
        this.part = effectivePermissionsPart;
    }

    public void menuAboutToShow(IMenuManager iMenuManager) {
        // The cast relies on the tree viewer returning a structured selection, which a JFace
        // TreeViewer does.
        IStructuredSelection selection = (IStructuredSelection)this.part.treeViewer.getSelection();
        if (selection != null && !selection.isEmpty()) {
            // Adding order sets menu order: trace, info, include, exclude. The menuLabels indexes
            // do not follow that order (5, 0, 3, 1), so a label change must follow these indexes.
            Action traceMemberAction = new EffectivePermissionsPart$12$1(this, selection);
            traceMemberAction.setText(menuLabels[5]);
            traceMemberAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.TRACE_16X16));
            iMenuManager.add(traceMemberAction);
            Action actionViewAction = new EffectivePermissionsPart$12$2(this, selection);
            actionViewAction.setText(menuLabels[0]);
            actionViewAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.USER_INFO_16X16));
            iMenuManager.add(actionViewAction);
            Action includeAction = new EffectivePermissionsPart$12$3(this, selection);
            includeAction.setText(menuLabels[3]);
            includeAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.INCLUDE_GROUPS_16X16));
            // Only the include and exclude entries get tooltips, from menuLabels[4] and
            // menuLabels[2].
            includeAction.setToolTipText(menuLabels[4]);
            iMenuManager.add(includeAction);
            Action excludeAction = new EffectivePermissionsPart$12$4(this, selection);
            excludeAction.setText(menuLabels[1]);
            excludeAction.setToolTipText(menuLabels[2]);
            excludeAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.EXCLUDE_GROUPS_16X16));
            iMenuManager.add(excludeAction);
        }
    }

    /**
     * Copies the string into a new char array; only a one-character string has its char XORed with
     * 58 here.
     */
    private static char[] stringToChars(String string) {
        char[] c = string.toCharArray();
        if (c.length == 1) {
            c[0] = (char)((char)c[0] ^ 58);
        }
        return c;
    }

    /**
     * XORs each char in place with one of five values picked by index mod 5, then returns the
     * interned string.
     */
    private static String charsToString(char[] c) {
        for (int i = 0; i < c.length; ++i) {
            switch (i % 5) {
                case 0: {
                    c[i] = (char)(c[i] ^ 112);
                    continue;
                }
                case 1: {
                    c[i] = (char)(c[i] ^ 27);
                    continue;
                }
                case 2: {
                    c[i] = (char)(c[i] ^ 89);
                    continue;
                }
                case 3: {
                    c[i] = (char)(c[i] ^ 45);
                    continue;
                }
                default: {
                    c[i] = (char)(c[i] ^ 58);
                }
            }
        }
        return new String(c).intern();
    }

    final EffectivePermissionsPart part;
    /**
     * Six labels built once at class load; every index from 0 to 5 is read by menuAboutToShow.
     */
    private static final String[] menuLabels = {charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars("")),
            charsToString(stringToChars(""))};

}
