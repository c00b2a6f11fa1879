/*
 * Fills the member filter context menu each time it is about to show by adding three newly created
 * actions: wildcard name entry, the owner-ID export dialog, and report selection. Each action
 * holds this listener to reach the part's member viewer and dirty flag. The report action also
 * receives the content composite, which supplies its dialog's shell. Labels come from a table
 * built at class load, and icons come from the shared image cache.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.ImageCache;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.swt.widgets.Composite;

class FilterMemberPart$11 implements IMenuListener {
    final FilterMemberPart part;
    private final Composite mainContent;
    /**
     * Used out of order below: index 1 labels the wildcard action, 0 the owner action and 2 the
     * report action.
     */
    private static final String[] menuLabels = {
        xorDecodeToString(toMaskedChars("")),
        xorDecodeToString(toMaskedChars("")),
        xorDecodeToString(toMaskedChars(""))
    };

    FilterMemberPart$11(FilterMemberPart part, Composite mainContent) { this.part = part; this.mainContent = mainContent; }

    @Override
    public void menuAboutToShow(IMenuManager manager) {
        Action action = new FilterMemberPart$11$1(this);
        action.setText(menuLabels[1]);
        action.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.ADD_WILDCARD_16X16));
        manager.add(action);

        Action expandMemberAction = new FilterMemberPart$11$2(this);
        expandMemberAction.setText(menuLabels[0]);
        expandMemberAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.ACCESS_CONTROL_16X16));
        manager.add(expandMemberAction);

        Action reportAction = new FilterMemberPart$11$3(this, mainContent);
        reportAction.setText(menuLabels[2]);
        reportAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.REPORT_16X16));
        manager.add(reportAction);
    }

    private static char[] toMaskedChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x0B;
        return chars;
    }

    /**
     * Same in-place scheme as the other helpers: the key for each char depends on its index modulo
     * 5, and toMaskedChars changes only one-char inputs.
     */
    private static String xorDecodeToString(char[] encoded) {
        for (int i = 0, n = encoded.length; i < n; i++) {
            switch (i % 5) {
                case 0: encoded[i] ^= 0x73; break;
                case 1: encoded[i] ^= 0x0E; break;
                case 2: encoded[i] ^= 0x55; break;
                case 3: encoded[i] ^= 0x40; break;
                default: encoded[i] ^= 0x0B; break;
            }
        }
        return new String(encoded).intern();
    }
}
