/*
 * Fills the ACL details dialog's context menu, just before it opens, with one member action for
 * the current viewer selection. The action's label and icon come from values built once when the
 * class loads.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;

class ContextMenuListener implements IMenuListener {
    // XOR key cycled over the characters of each embedded string
    private static char[] lookup = new char[]{'k', '%', '!', 'Y', 'l'};
    final AclDetailsDialog this_dialog;
    /**
     * Declared after lookup because static initializers run in textual order and decode reads
     * lookup.
     */
    private static final String actionText = decode(xorChars(""));

    ContextMenuListener(AclDetailsDialog dialog) {
        this.this_dialog = dialog;
    }

    public void menuAboutToShow(IMenuManager menuManager) {
        IStructuredSelection selection = (IStructuredSelection) this.this_dialog.viewer.getSelection();
        // A null or empty selection adds nothing, so the menu gets no member entry.
        if (selection != null && !selection.isEmpty()) {
            // A new action is built on every opening and gets this listener and the selection as
            // it stands now.
            Action action = new ShowMemberAction(this, selection);
            action.setText(actionText);
            action.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.USER_INFO_16X16));
            menuManager.add(action);
        }
    }

    /**
     * Returns the characters of str, flipping the single character with 0x6c only when the input
     * has exactly one; other lengths pass through unchanged.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x6c;
        }
        return chars;
    }

    /**
     * XORs each char in place with lookup[i % 5], so positions 0 to 4 use the five key chars and
     * position 5 wraps back to the first; the result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ lookup[i % 5]);
        }
        return new String(chars).intern();
    }
}
