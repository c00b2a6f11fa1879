/*
 * Handles a click on an explanation banner by asking a yes/no question. On Yes it clears the check
 * flag whose index is the banner's DataType ordinal, then starts an asynchronous settings refresh.
 * On Yes or No the explanation composite is hidden and dropped from its parent's grid; any other
 * answer leaves it shown. The prompt texts come from a static table that two XOR helpers build at
 * class load.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

class ExplainToggleMouseListener extends MouseAdapter {
    /**
     * Filled once in the static block; entries 1 and 0 are passed to askYesNo in that order.
     */
    private static final String[] strings;
    final InfoBanner owner;
    private final DataType type;
    private final Composite explainComposite;

    static {
        String[] values = new String[2];
        values[0] = xorDecode(toXorChars(""));
        values[1] = xorDecode(toXorChars(""));
        strings = values;
    }

    ExplainToggleMouseListener(InfoBanner owner, DataType dialogSection, Composite composite) {
        this.owner = owner;
        this.type = dialogSection;
        this.explainComposite = composite;
    }

    @Override
    public void mouseUp(MouseEvent event) {
        int answer = MessageDialogs.askYesNo(strings[1], strings[0]);
        if (answer == IDialogConstants.YES_ID) {
            PermissionSettings.getInstance().getCheckFlags().set(this.type.ordinal(), false);
            PermissionSettings.getInstance().refreshAsync(false);
        }
        // Setting exclude as well as hiding stops GridLayout from reserving space for the
        // composite, and layout(true) on the parent reflows the siblings into the freed area.
        if (answer == IDialogConstants.YES_ID || answer == IDialogConstants.NO_ID) {
            ((GridData) this.explainComposite.getLayoutData()).exclude = true;
            this.explainComposite.setVisible(false);
            this.explainComposite.getParent().layout(true);
        }
    }

    /**
     * Only a one-character string is XORed with 89 before decoding; strings of any other length
     * pass through unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 89);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by its index modulo 5, so index 0 uses 87 and
     * index 6 uses 7. The result is interned, so equal texts share one instance.
     */
    private static String xorDecode(char[] chars) {
        char[] buffer = chars;
        for (int i = 0; i < buffer.length; i++) {
            int key;
            char c = buffer[i];
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 7;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 89;
                    break;
            }
            buffer[i] = (char) (key ^ c);
        }
        return new String(buffer).intern();
    }
}
